/*
 * Holds the per-frame state of one swimmer or projectile as public fields that a controller reads
 * and writes: position and targets, heading and pitch, speed, collision scratch, chase and missile
 * timers, and hit and score counters. Only newDirection acts on this data itself, drawing a fresh
 * random target inside the box given by width, height and depth.
 */
package com.melbelio.aqua;

import com.melbelio.OpenGL.Vec3f;

import java.util.Random;

/**
 * One fish or missile of _SpaceFishController's list. The defaults let a plain new _SpaceFish()
 * swim in a 1000 x 600 x 1000 box centred on the origin.
 */
public class _SpaceFish {
	/**
	 * Static, so every instance draws from one shared random sequence.
	 */
	static Random rnd = new Random();

	// id 180 is a missile, 2 and 3 the two sides; a negative id is skipped by most passes
	public int id = 0;
	public boolean isEnabled = true, head = false;
	/**
	 * Each instance creates its own vectors, so two fish never share a position object.
	 */
	public Vec3f position = new Vec3f(), positionTo = new Vec3f(), positionOld = new Vec3f(), positionSort = new Vec3f();
	public float width = 1000.0f, height = 600.0f, depth = 1000.0f;

	// heading (y) and pitch (z) in degrees, with their targets and the smoothing step between
	public float angleY, angleYTo, angleYTo2, angleZ, angleZTo, angleZTo2;
	public boolean useAngleX = false;
	public float angleX, angleSaved, angleXChangeV = 0.1f;
	public float speed = 2.0f, speedTo = 2.0f, speedMul = 1.0f;

	// avoidance
	public float radius = 10.0f, avoidStrength = 10.0f, fishReactBorder = 30.0f;
	public float time, timeMul = 1.0f;
	public boolean collision;
	// indices into the controller's list, so it holds at most this many fish
	public int[] collisionArray = new int[1024];
	/**
	 * Number of valid entries at the front of collisionArray.
	 */
	public int collisionArrayCnt;

	// combat
	public _SpaceFish fishFollowEnemy, fishShoother;
	public int enemyWaitTimer = -1, releaseTimer, missileWaitTimer, missileActiveTimer;
	public boolean headlasershoot, headPlaySound;
	public Vec3f missileDir = new Vec3f();
	public Vec3f diffuseColor = new Vec3f(1.0f, 1.0f, 1.0f);
	public float hitRadius = 10.0f;
	/**
	 * The controller test sets hitsToDeath to 2 and expects iAmDead after the second hit.
	 */
	public int hitsCounter, hitsToDeath = 3;
	public boolean iAmHit, iAmDead, explosionTrigger, explosionSoundTrigger;
	public int scoreCounter, scoreValueHit = 10, scoreValueDeath = 100;

	/**
	 * Picks a new target inside the box, spread as the controller's setup() spreads positions.
	 */
	public void newDirection() {
		// nextFloat lies in [0,1), so with width 1000 x runs from -500 up to just under 500.
		positionTo.x = rnd.nextFloat() * width - width * 0.5f;
		positionTo.y = rnd.nextFloat() * height - height * 0.5f;
		positionTo.z = rnd.nextFloat() * depth - depth * 0.5f;
	}
}
