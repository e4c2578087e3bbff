/*
 * Runs a frame-stepped simulation over one shared list of entries in a 3D volume. Entries with id
 * 2 or 3 form two opposing sides that pick enemies, steer and fire, and entries with id 180 are
 * launched by them, travel along a fixed step, hit or expire. Every method scans the whole list
 * with the shared loop fields and temporaries, so calls must be made one at a time.
 * collisionCollect must run before collisionAvoid, because the second reads the neighbour indices
 * the first stores in each entry. Angle targets are set by updateAnglesTo and collisionAvoid, then
 * eased into the real angles by updateAngles.
 */
package com.melbelio.aqua;

import com.melbelio.OpenGL.Rotation3DMSf;
import com.melbelio.OpenGL.Vec3f;

import java.util.Random;
import java.util.Vector;

/**
 * Holds no per-entry data of its own: all state lives in the entries of fishes, and the other
 * fields are scratch reused by every method.
 */
public class _SpaceFishController {
	/**
	 * Holds entries of every id in one list, so each method filters by id, isEnabled and head
	 * itself; the list order is also what the indices in collisionArray refer to.
	 */
	public Vector<_SpaceFish> fishes = new Vector<_SpaceFish>();
	/**
	 * Scratch references reassigned on every loop pass; the initial instances are only
	 * placeholders until the first get.
	 */
	_SpaceFish tmpFishA = new _SpaceFish(), tmpFishB = new _SpaceFish(), tmpFishC = new _SpaceFish();
	int x, y;
	int i;
	boolean sort, found;
	Vec3f positionNew = new Vec3f();
	/**
	 * Shared scratch for distances and angles, overwritten by whichever method runs; no value is
	 * carried from one call to the next.
	 */
	float distanceA = 0.0f, distanceB = 0.0f, tmpA = 0.0f, tmpB = 0.0f, tmpAngleY, tmpAngleZ;
	Vec3f tmpVecA = new Vec3f(), tmpVecB = new Vec3f();
	/**
	 * Scratch for fixAngle only, kept apart from the loop fields so that calling fixAngle inside a
	 * loop cannot disturb x or y.
	 */
	float fixAngleAngle;
	int fixAngleMul;
	Random rnd = new Random();

	/**
	 * Separate rotators per use: rot3Dsort for depth sorting, rot3DS for per-step movement,
	 * rot3DSLaserDir for the launch direction, rot3D for the avoidance push.
	 */
	Rotation3DMSf rot3D = new Rotation3DMSf(), rot3Dsort = new Rotation3DMSf(), rot3DS = new Rotation3DMSf(), rot3DSLaserDir = new Rotation3DMSf();

	public _SpaceFishController() {

	}

	/**
	 *
	 * @param angleY rotation3D
	 * @param angleZ rotation3D
	 * sort fishes by their rotated depth
	 */
	public void sortZ3D(final float angleY, final float angleZ) {
		// Rotates each entry's position by the view angles and keeps only the rotated z as the
		// sort key; positionSort.x and y are left as they were.
		for (i = 0; i < fishes.size(); i++) {
			tmpFishA = fishes.get(i);
			rot3Dsort.position.x = tmpFishA.position.x;
			rot3Dsort.position.y = tmpFishA.position.y;
			rot3Dsort.position.z = tmpFishA.position.z;
			rot3Dsort.rotation.y = angleY;
			rot3Dsort.rotation.x = angleZ;

			rot3Dsort.calc();

			tmpFishA.positionSort.z = rot3Dsort.result.z;
		}
		// Bubble sort in ascending order of the key, repeated until a full pass makes no swap;
		// lists of size 0 or 1 skip the inner loop.
		sort = true;
		while (sort) {
			sort = false;
			for (i = 0; i < fishes.size() - 1; i++) {
				tmpFishA = fishes.get(i);
				tmpFishB = fishes.get(i + 1);
				if (tmpFishA.positionSort.z > tmpFishB.positionSort.z) {
					fishes.set(i + 1, tmpFishA);
					fishes.set(i, tmpFishB);
					sort = true;
				}
			}
		}
	}

	/**
	 * No 3d translation
	 */
	public void sortZ() {
		// Same bubble sort as sortZ3D but keyed on raw position.z; reordering the list invalidates
		// indices stored by collisionCollect.
		sort = true;
		while (sort) {
			sort = false;
			for (i = 0; i < fishes.size() - 1; i++) {
				tmpFishA = fishes.get(i);
				tmpFishB = fishes.get(i + 1);
				if (tmpFishA.position.z > tmpFishB.position.z) {
					fishes.set(i + 1, tmpFishA);
					fishes.set(i, tmpFishB);
					sort = true;
				}
			}
		}
	}

	public void setup() {
		// Places each entry with id >= 0 at random inside a box centred on the origin, and sets
		// positionTo to the same point so it starts with no pending move; e.g. width 400 gives x
		// in [-200, 200).
		for (x = 0; x < fishes.size(); x++) {
			tmpFishA = fishes.get(x);

			if (tmpFishA.id >= 0) {
				tmpFishA.position.x = tmpFishA.positionTo.x = rnd.nextFloat() * tmpFishA.width - tmpFishA.width * 0.5f;
				tmpFishA.position.y = tmpFishA.positionTo.y = rnd.nextFloat() * tmpFishA.height - tmpFishA.height * 0.5f;
				tmpFishA.position.z = tmpFishA.positionTo.z = rnd.nextFloat() * tmpFishA.depth - tmpFishA.depth * 0.5f;
			}
		}
	}

	/**
	 * Checks every enabled, living id 2 or 3 entry against every enabled id 180 entry that it did
	 * not launch and that was not launched by its own side.
	 */
	public void missileCollision2() {
		for (x = 0; x < fishes.size(); x++) {
			tmpFishA = fishes.get(x);

			if (tmpFishA.isEnabled)
				if (tmpFishA.id == 2 || tmpFishA.id == 3) {

					for (y = 0; y < fishes.size(); y++) {
						if (x != y) {
							tmpFishB = fishes.get(y);

							if (tmpFishB.isEnabled)
								if (tmpFishB.id == 180) {
									if (tmpFishA != tmpFishB.fishShoother && !tmpFishA.iAmDead) {

										if ( !(tmpFishA.id == 2 && tmpFishB.fishShoother.id == 2)
												&& !(tmpFishA.id == 3	&& tmpFishB.fishShoother.id == 3))	{

											tmpA = Vec3f.distance(tmpFishA.position, tmpFishB.position);

											// A hit needs the distance to be less than the sum of
											// both hitRadius values; the id 180 entry is disabled,
											// so it cannot count again.
											if (tmpFishA.hitRadius + tmpFishB.hitRadius > tmpA) {
												tmpFishB.isEnabled = false;
												tmpFishA.iAmHit = true;
												tmpFishA.hitsCounter++;
												// Score goes to the launcher only when that launcher
												// is a head entry, first the hit value and, if this
												// hit reaches hitsToDeath, the death value too.
												if (tmpFishB.fishShoother.head)
													tmpFishB.fishShoother.scoreCounter += tmpFishA.scoreValueHit;
												if (tmpFishA.hitsCounter >= tmpFishA.hitsToDeath) {
													tmpFishA.iAmDead = true;
													tmpFishA.explosionTrigger = true;
													tmpFishA.explosionSoundTrigger = true;

													if (tmpFishB.fishShoother.head)
														tmpFishB.fishShoother.scoreCounter += tmpFishA.scoreValueDeath;

												}

												// Being hit always drops the victim's current enemy,
												// so findEnemy can give it a new one later.
												tmpFishA.fishFollowEnemy = null;

											}
										}
									}
							}
						}

				}
			}
		}
	}

	/**
	 * Checks each enabled id 180 entry only against the enemy it was aimed at, not against every
	 * entry.
	 */
	public void missileCollision() {
		for (x = 0; x < fishes.size(); x++) {
			tmpFishA = fishes.get(x);
			if (tmpFishA.isEnabled)
				if (tmpFishA.id == 180) {
					if (tmpFishA.fishFollowEnemy != null) {
						tmpA = Vec3f.distance(tmpFishA.position, tmpFishA.fishFollowEnemy.position);
						// if hit
						if (tmpFishA.hitRadius + tmpFishA.fishFollowEnemy.hitRadius > tmpA) {

							// On contact the victim turns on the launcher, the launcher forgets
							// its enemy, and the id 180 entry is disabled and unlinked.
							tmpFishA.isEnabled = false;
							tmpFishA.fishFollowEnemy.iAmHit = true;

							tmpFishA.fishFollowEnemy.fishFollowEnemy = tmpFishA.fishShoother;
							tmpFishA.fishShoother.fishFollowEnemy = null;
							tmpFishA.fishFollowEnemy = null;

						}
					}
				}
		}
	}

	/**
	 * Makes chasing entries head straight for their enemy's current position; updateAnglesTo then
	 * turns that target into angles.
	 */
	public void followEnemy() {
		for (x = 0; x < fishes.size(); x++) {
			tmpFishA = fishes.get(x);
			if (tmpFishA.id >= 0)
				if (tmpFishA.isEnabled)
					if (tmpFishA.id == 2 || tmpFishA.id == 3) {
						// followEnemy, update positionTo;
						if (tmpFishA.fishFollowEnemy != null) {
							tmpFishA.positionTo.x = tmpFishA.fishFollowEnemy.position.x;
							tmpFishA.positionTo.y = tmpFishA.fishFollowEnemy.position.y;
							tmpFishA.positionTo.z = tmpFishA.fishFollowEnemy.position.z;
						}
					}

		}
	}

	public void followMissileEnemy() {
		x = 0;
		if (x < fishes.size()) {

		}
	}

	/**
	 * Saves the old position, then moves each enabled id 180 entry one step of length
	 * 0.1*speed*speedMul along z, rotated by its own angleZ and angleY.
	 */
	public void moveMissile() {
		for (x = 0; x < fishes.size(); x++) {
			tmpFishA = fishes.get(x);

			if (tmpFishA.id >= 0)
				if (tmpFishA.isEnabled)
					if (tmpFishA.id == 180) {
						tmpFishA.positionOld.x = tmpFishA.position.x;
						tmpFishA.positionOld.y = tmpFishA.position.y;
						tmpFishA.positionOld.z = tmpFishA.position.z;

						rot3DS.position.z = 0.1f * tmpFishA.speed * tmpFishA.speedMul;
						rot3DS.rotation.x = tmpFishA.angleZ;
						rot3DS.rotation.y = tmpFishA.angleY;
						rot3DS.calc();

						tmpFishA.position.x += rot3DS.result.x;
						tmpFishA.position.z += rot3DS.result.z;
						tmpFishA.position.y += rot3DS.result.y;

					}
		}
	}

	/**
	 * Counts down each enabled id 180 entry's flight timer; a timer of 180 is decremented 181
	 * times, to -1, and the entry is disabled on the next call.
	 */
	public void deActivateMissile() {
		for (x = 0; x < fishes.size(); x++) {
			tmpFishA = fishes.get(x);
			if (tmpFishA.id == 180)
				if (tmpFishA.isEnabled) {
					if (tmpFishA.missileActiveTimer >= 0) {
						tmpFishA.missileActiveTimer -= 1;
					} else {
						tmpFishA.isEnabled = false;
						// Clears the enemy's own link as well as this entry's, so the target stops
						// following after the id 180 entry expires.
						if (tmpFishA.fishFollowEnemy != null)
							tmpFishA.fishFollowEnemy.fishFollowEnemy = null;
						tmpFishA.fishFollowEnemy = null;
					}
				}
		}
	}

	/**
	 * Only head entries or entries that have an enemy may fire; missileWaitTimer counts down the
	 * same way as the flight timer, so a wait of 10 fires on the twelfth call.
	 */
	public void lockAndLoad() {
		for (x = 0; x < fishes.size(); x++) {
			tmpFishA = fishes.get(x);

			if (tmpFishA.id == 2 || tmpFishA.id == 3) {
				if (tmpFishA.head || tmpFishA.fishFollowEnemy != null)
					if (tmpFishA.isEnabled) {
						if (tmpFishA.missileWaitTimer >= 0) {
							tmpFishA.missileWaitTimer -= 1;
						} else {

							// non-head fish, or a head fish that triggered a shot
							if(!tmpFishA.head || tmpFishA.headlasershoot)
								for (y = 0; y < fishes.size(); y++) {
									if (x != y) {
										tmpFishB = fishes.get(y);

										// Takes the first disabled id 180 entry in list order; the
										// break below means each shooter launches at most one per
										// call.
										if (tmpFishB.id == 180)
											if (!tmpFishB.isEnabled) {
												// non-head fish aim the missile at their enemy
												if (!tmpFishA.head) {

													// bearing from the shooter to its enemy
													tmpA = (float) (Math.atan2(tmpFishA.fishFollowEnemy.position.x - tmpFishA.position.x, tmpFishA.fishFollowEnemy.position.z - tmpFishA.position.z) * (180.0 / Math.PI));

													// Non-head shooters reach this point only with a
													// non-null enemy, because of the head-or-enemy test
													// above. fixAngle gives the signed shortest turn,
													// e.g. bearing 172 and heading 170 give 2, which
													// passes.
													tmpAngleY = fixAngle(tmpA - fixAngle(tmpFishA.angleY));

													// only within 5 degrees of the heading
													if (!(tmpAngleY > 5.0f || tmpAngleY < -5.0f)) {
														tmpFishB.fishFollowEnemy = tmpFishA.fishFollowEnemy;
														tmpFishB.positionTo.x = tmpFishA.fishFollowEnemy.position.x;
														tmpFishB.positionTo.y = tmpFishA.fishFollowEnemy.position.y;
														tmpFishB.positionTo.z = tmpFishA.fishFollowEnemy.position.z;
													} else {
														// Not facing the enemy: the test is the same for every
														// idle missile, so none is fired this call.
														continue; // do not shoot this missile
													}
												}
												// The launched entry starts at the shooter's
												// position with the shooter's heading and pitch,
												// every target angle set to match so updateAngles
												// does not turn it.
												tmpFishB.position.x = tmpFishA.position.x;
												tmpFishB.position.y = tmpFishA.position.y;
												tmpFishB.position.z = tmpFishA.position.z;
												tmpFishB.isEnabled = true;

												tmpFishB.angleY = tmpFishB.angleYTo = tmpFishB.angleYTo2 = tmpFishA.angleY;
												tmpFishB.angleZ = tmpFishB.angleZTo = tmpFishB.angleZTo2 = tmpFishA.angleZ;
												tmpFishB.speed = tmpFishB.speedTo = 10.0f;

												// The step vector is computed once at launch and
												// stored in missileDir; moveToNewPosition then adds
												// it every call, so the flight path does not change
												// after launch.
												rot3DSLaserDir.position.z = 0.1f * tmpFishB.speed * tmpFishB.speedMul;
												rot3DSLaserDir.rotation.x = tmpFishB.angleZ;
												rot3DSLaserDir.rotation.y = tmpFishB.angleY;
												rot3DSLaserDir.calc();

												tmpFishB.missileDir.x = rot3DSLaserDir.result.x;
												tmpFishB.missileDir.y = rot3DSLaserDir.result.y;
												tmpFishB.missileDir.z = rot3DSLaserDir.result.z;

												tmpFishB.missileActiveTimer = 180;// flightTime
												tmpFishB.fishShoother = tmpFishA;
												// Head shooters reload in 10 calls; others wait 30
												// or 60, since nextInt(2) yields 0 or 1.
												if (tmpFishA.head)
													tmpFishA.missileWaitTimer = 10; // fire rate
												else
													tmpFishA.missileWaitTimer = (1 + rnd.nextInt(2)) * 30; // fire rate


												tmpFishA.headPlaySound = true;
												// Clears the head's one-shot request so it fires
												// only once per trigger.
												tmpFishA.headlasershoot = false;

												// Colours the launched entry by side: pure green for
												// id 2, pure red otherwise.
												if (tmpFishA.id == 2) {
													tmpFishB.diffuseColor.x = 0.0f;
													tmpFishB.diffuseColor.y = 1.0f;
													tmpFishB.diffuseColor.z = 0.0f;
												} else {
													tmpFishB.diffuseColor.x = 1.0f;
													tmpFishB.diffuseColor.y = 0.0f;
													tmpFishB.diffuseColor.z = 0.0f;

												}
												break;
											}
									}
								}
						}

					}

			}

		}
	}

	/**
	 * Speeds up a chaser as it closes in and drops the chase when it is near or when its chase
	 * time runs out.
	 */
	public void releaseEnemy() {
		tmpA = 0;

		for (x = 0; x < fishes.size(); x++) {
			tmpFishA = fishes.get(x);

			if (tmpFishA.id >= 0)
				if (tmpFishA.isEnabled)
					if (tmpFishA.id == 2 || tmpFishA.id == 3)
						if (tmpFishA.fishFollowEnemy != null) {
							tmpA = Math.abs(Vec3f.distance(tmpFishA.position, tmpFishA.fishFollowEnemy.position));
							// speedup
							if (tmpA < 300.0f) {
								// Speed target is 2 plus up to 8 by distance: 200 gives
								// |200-250|/250*8 = 1.6, so 3.6; 250 gives 2; 0 gives 10.
								tmpB = (Math.abs(tmpA - 250.0f) / 250) * 8.0f;
								tmpFishA.speedTo = 2.0f + tmpB;
							}

							tmpA = Math.abs(Vec3f.distance(tmpFishA.position, tmpFishA.fishFollowEnemy.position));
							if (tmpA < 150.0f) {

								tmpFishA.fishFollowEnemy = null;
							} else {

								// releaseTimer is set to 1800 by findEnemy and decremented once
								// per call while the chase lasts more than 150 units away.
								if (tmpFishA.releaseTimer < 0) {

									tmpFishA.fishFollowEnemy = null;
								} else {

									tmpFishA.releaseTimer -= 1;
								}
							}
						}

		}
	}

	/**
	 * Only non-head entries with no enemy search, and only once every 600 calls, since
	 * enemyWaitTimer is reset to 600 when it drops below 0.
	 */
	public void findEnemy() {
		tmpB = 100000.0f;

		for (x = 0; x < fishes.size(); x++) {
			tmpFishA = fishes.get(x);

			if (tmpFishA.id >= 0)
				if (tmpFishA.isEnabled)
					if (!tmpFishA.head) // Lead fish cant change enemy
						if (tmpFishA.id == 2 || tmpFishA.id == 3)
							if (tmpFishA.fishFollowEnemy == null) {

								if (tmpFishA.enemyWaitTimer < 0) {
									tmpFishA.enemyWaitTimer = 10 * 60;// attemptintervals

									found = false;
									// Picks the first enabled head entry of the other side that is
									// more than 400 units away, in list order; nearer heads are
									// skipped.
									for (y = 0; y < fishes.size(); y++) {
										if (x != y) {
											tmpFishB = fishes.get(y);
											if (tmpFishB.id >= 0)
												if (tmpFishB.isEnabled)
													if (tmpFishB.id == 2 || tmpFishB.id == 3)
														if (tmpFishB.head) // look for lead fish

															if (tmpFishA.id == 2) {
																// the enemy must have the other id
																if (tmpFishB.id != 2) {

																	tmpA = Math.abs(Vec3f.distance(tmpFishA.position, tmpFishB.position));
																	// enemy is far enough away
																	if (tmpA > 400.0f) {
																		// enemy found
																		found = true;
																		break;
																	}
																}
															} else if (tmpFishA.id == 3) {

																if (tmpFishB.id != 3) {

																	tmpA = Math.abs(Vec3f.distance(tmpFishA.position, tmpFishB.position));

																	if (tmpA > 400.0f) {

																		found = true;
																		break;
																	}
																}
															}


										}
									}
									// tmpFishB is the chosen head only when found is true, because
									// the break leaves it at the match.
									if (found) {
										tmpFishA.releaseTimer = 60 * 30; // chaseTimeLimit

										tmpFishA.fishFollowEnemy = tmpFishB;
										// 50% chance the enemy chases back
										if (rnd.nextBoolean()) {
											// Half of the time the head chases back, which sets
											// fishFollowEnemy on a head even though heads never
											// search.
											tmpFishB.fishFollowEnemy = tmpFishA;
											tmpFishB.releaseTimer = 60 * 30; // chaseTimeLimit
										}
									}
								} else {
									tmpFishA.enemyWaitTimer -= 1;
								}
							}

		}
	}

	/**
	 * Turns positionTo into target angles for non-head, non-id-180 entries: pitch from height
	 * difference over horizontal distance, heading from atan2 of the x and z offsets.
	 */
	public void updateAnglesTo() {
		for (x = 0; x < fishes.size(); x++) {
			tmpFishA = fishes.get(x);

			if (tmpFishA.id >= 0)
				if (tmpFishA.isEnabled)
					if (!tmpFishA.head && tmpFishA.id != 180) {

						tmpA = Vec3f.distanceXZ(tmpFishA.positionTo, tmpFishA.position);
						tmpB = (float) (Math.atan2(tmpFishA.position.y - tmpFishA.positionTo.y, tmpA) * (180.0 / Math.PI));

						// Adds the shortest signed difference to the current angle, so the target
						// may go past 180; e.g. heading 170 and bearing -170 give fixAngle(-340) =
						// 20, so angleYTo is 190, not a 340-degree turn.
						tmpAngleZ = fixAngle(tmpB - fixAngle(tmpFishA.angleZ));
						tmpFishA.angleZTo = tmpFishA.angleZ + tmpAngleZ;

						tmpA = (float) (Math.atan2(tmpFishA.positionTo.x - tmpFishA.position.x, tmpFishA.positionTo.z - tmpFishA.position.z) * (180.0 / Math.PI));
						tmpAngleY = fixAngle(tmpA - fixAngle(tmpFishA.angleY));
						tmpFishA.angleYTo = tmpFishA.angleY + tmpAngleY;
					}
		}
	}

	/**
	 * Eases angles in two stages: the middle target moves 25% of the way to the target each call
	 * and the real angle 2.5% toward the middle; from 0 toward 100 that gives 25, then 0.625.
	 */
	public void updateAngles() {
		for (x = 0; x < fishes.size(); x++) {
			tmpFishA = fishes.get(x);

			if (tmpFishA.id >= 0) {
				if (tmpFishA.isEnabled)

					if (tmpFishA.id != 180 && !tmpFishA.head) {

						tmpFishA.speed += ((tmpFishA.speedTo - tmpFishA.speed) * 0.01f);

						tmpFishA.angleYTo2 += -((tmpFishA.angleYTo2 - tmpFishA.angleYTo) * 0.25);
						tmpFishA.angleY += -((tmpFishA.angleY - tmpFishA.angleYTo2) * 0.025);

						tmpFishA.angleZTo2 += -((tmpFishA.angleZTo2 - tmpFishA.angleZTo) * 0.25);
						tmpFishA.angleZ += -((tmpFishA.angleZ - tmpFishA.angleZTo2) * 0.025);

						// angleSaved trails angleY, so angleX is the lag between them and grows
						// with the turn rate before returning to zero.
						if (tmpFishA.useAngleX) {
							tmpFishA.angleSaved += ((tmpFishA.angleY - tmpFishA.angleSaved) * tmpFishA.angleXChangeV);
							tmpFishA.angleX = (tmpFishA.angleY - tmpFishA.angleSaved);
						}

					} else if (tmpFishA.head) {
						// Head entries use faster factors, 45% and 4.5%, but do not update angleX.
						tmpFishA.speed += ((tmpFishA.speedTo - tmpFishA.speed) * 0.01f);
						tmpFishA.angleYTo2 += -((tmpFishA.angleYTo2 - tmpFishA.angleYTo) * 0.45);
						tmpFishA.angleY += -((tmpFishA.angleY - tmpFishA.angleYTo2) * 0.045);
						tmpFishA.angleZTo2 += -((tmpFishA.angleZTo2 - tmpFishA.angleZTo) * 0.45);
						tmpFishA.angleZ += -((tmpFishA.angleZ - tmpFishA.angleZTo2) * 0.045);
					}
			}
		}
	}

	/**
	 * Asks a wandering non-head entry for a new destination once it is within 20*speed*speedMul of
	 * positionTo, e.g. 40 units at speed 2 and speedMul 1; chasers are skipped because followEnemy
	 * sets their target.
	 */
	public void fishNewDirection() {
		for (x = 0; x < fishes.size(); x++) {
			tmpFishA = fishes.get(x);

			if (tmpFishA.id >= 0)
				if (tmpFishA.isEnabled)
					if (tmpFishA.id != 180)
						if (tmpFishA.fishFollowEnemy == null)

							if (!tmpFishA.head) {
								distanceA = Vec3f.distance(tmpFishA.positionTo, tmpFishA.position);
								if (distanceA < 200.0f * tmpFishA.speed * tmpFishA.speedMul * 0.1) {
									tmpFishA.newDirection();
								}
							}
		}
	}

	public void moveToNewPosition() {
		for (x = 0; x < fishes.size(); x++) {
			tmpFishA = fishes.get(x);

			if (tmpFishA.id >= 0)
				if (tmpFishA.isEnabled) {
					// Id 180 entries advance by the fixed missileDir from launch; other entries
					// step forward along their current angles.
					if (tmpFishA.id == 180) {
						tmpFishA.position.x += tmpFishA.missileDir.x;
						tmpFishA.position.z += tmpFishA.missileDir.z;
						tmpFishA.position.y += tmpFishA.missileDir.y;
					} else {
						rot3DS.position.z = 0.1f * tmpFishA.speed * tmpFishA.speedMul;
						rot3DS.rotation.x = tmpFishA.angleZ;
						rot3DS.rotation.y = tmpFishA.angleY;
						rot3DS.calc();

						tmpFishA.position.x += rot3DS.result.x;
						tmpFishA.position.z += rot3DS.result.z;
						tmpFishA.position.y += rot3DS.result.y;
					}

					// -- set boundaries only to head fish
					if (tmpFishA.head) {
						if (tmpFishA.position.x < -tmpFishA.width / 2)
							tmpFishA.position.x = -tmpFishA.width / 2;
						if (tmpFishA.position.x > tmpFishA.width / 2)
							tmpFishA.position.x = tmpFishA.width / 2;
						if (tmpFishA.position.z < -tmpFishA.depth / 2)
							tmpFishA.position.z = -tmpFishA.depth / 2;
						if (tmpFishA.position.z > tmpFishA.depth / 2)
							tmpFishA.position.z = tmpFishA.depth / 2;
						if (tmpFishA.position.y < -tmpFishA.height / 2)
							tmpFishA.position.y = -tmpFishA.height / 2;
						if (tmpFishA.position.y > tmpFishA.height / 2)
							tmpFishA.position.y = tmpFishA.height / 2;
					}

				}
		}
	}

	/**
	 * Pushes each enabled, non-id-180 entry away from every other one whose radius overlaps it, in
	 * proportion to the overlap.
	 */
	public void avoid() {
		for (x = 0; x < fishes.size(); x++) {
			tmpFishA = fishes.get(x);

			if (tmpFishA.id >= 0)
				if (tmpFishA.isEnabled)
					if (tmpFishA.id != 180) {
						for (y = 0; y < fishes.size(); y++) {
							if (x != y) {
								tmpFishB = fishes.get(y);
								if (tmpFishB.isEnabled && tmpFishB.id != 180) {

									distanceA = Vec3f.distance(tmpFishA.position, tmpFishB.position);
									if (tmpFishA.radius + tmpFishB.radius >= distanceA) {
										tmpVecA.x = tmpFishB.position.x - tmpFishA.position.x;
										tmpVecA.y = tmpFishB.position.y - tmpFishA.position.y;
										tmpVecA.z = tmpFishB.position.z - tmpFishA.position.z;

										// Overlap fraction: radii 10 and 10 at distance 15 give
										// (20-15)/20 = 0.25, so the offset is
										// 0.25*0.01*avoidStrength of the vector toward the other
										// entry.
										tmpA = (tmpFishA.radius + tmpFishB.radius - distanceA) / (tmpFishA.radius + tmpFishB.radius);
										tmpVecA.x = (float) (tmpVecA.x * (tmpA * 0.01 * tmpFishA.avoidStrength));
										tmpVecA.y = (float) (tmpVecA.y * (tmpA * 0.01 * tmpFishA.avoidStrength));
										tmpVecA.z = (float) (tmpVecA.z * (tmpA * 0.01 * tmpFishA.avoidStrength));

										// ---- rotate
										rot3D.position.x = tmpVecA.x;
										rot3D.position.y = tmpVecA.y;
										rot3D.position.z = tmpVecA.z;
										// Rotates the push 45 degrees about y before subtracting
										// it, so the entry is moved off to the side rather than
										// straight back; later pairs in the loop already see the
										// moved position.
										rot3D.rotation.y = 45;
										rot3D.calc();

										tmpFishA.position.x -= rot3D.result.x;
										tmpFishA.position.y -= rot3D.result.y;
										tmpFishA.position.z -= rot3D.result.z;
									}

								}
							}
						}

						// Decreases time by the distance moved since positionOld, scaled by
						// timeMul.
						distanceA = Vec3f.distance(tmpFishA.position, tmpFishA.positionOld);//distance between last and current pos
						tmpFishA.time -= distanceA * tmpFishA.timeMul;

					}
		}
	}

	/**
	 * Stores, for every entry, the list indices of all others whose fishReactBorder sums exceed
	 * their distance, whatever their id or enabled state.
	 */
	public void collisionCollect() {
		for (x = 0; x < fishes.size(); x++) {
			tmpFishA = fishes.get(x);

			tmpFishA.collisionArrayCnt = 0;
			// check if to close
			for (y = 0; y < fishes.size(); y++) {
				if (x != y) {
					tmpFishB = fishes.get(y);
					tmpA = Math.abs(Vec3f.distance(tmpFishA.position, tmpFishB.position));
					tmpB = Math.abs(tmpFishA.position.y - tmpFishB.position.y);

					if (tmpFishA.fishReactBorder + tmpFishB.fishReactBorder > tmpA) {

						// Indices stay valid only while the list order is kept, so sorting between
						// this and collisionAvoid would point them at other entries.
						tmpFishA.collisionArray[tmpFishA.collisionArrayCnt] = y;
						tmpFishA.collisionArrayCnt++;
					}
				}
			}
		}
	}

	/**
	 * For each stored neighbour, probes two points at the neighbour's horizontal distance along
	 * angleYTo plus and minus 5 degrees and turns 5 degrees toward the probe farther from it;
	 * equal distances leave the angle alone.
	 */
	public void collisionAvoid() {
		for (x = 0; x < fishes.size(); x++) {
			tmpFishA = fishes.get(x);

			if (tmpFishA.id >= 0) {

				for (y = 0; y < tmpFishA.collisionArrayCnt; y++) {
					tmpFishB = fishes.get(tmpFishA.collisionArray[y]);

					tmpA = Math.abs(Vec3f.distanceXZ(tmpFishA.position, tmpFishB.position));
					// -- avoid collision calc
					tmpVecA.x = tmpFishA.position.x + (float) (Math.sin((tmpFishA.angleYTo + 5.0f) * (Math.PI / 180.00)) * tmpA);
					tmpVecA.z = tmpFishA.position.z + (float) (Math.cos((tmpFishA.angleYTo + 5.0f) * (Math.PI / 180.00)) * tmpA);
					distanceA = Math.abs(Vec3f.distanceXZ(tmpFishB.position, tmpVecA));

					tmpVecA.x = tmpFishA.position.x + (float) (Math.sin((tmpFishA.angleYTo - 5.0f) * (Math.PI / 180.00)) * tmpA);
					tmpVecA.z = tmpFishA.position.z + (float) (Math.cos((tmpFishA.angleYTo - 5.0f) * (Math.PI / 180.00)) * tmpA);
					distanceB = Math.abs(Vec3f.distanceXZ(tmpFishB.position, tmpVecA));

					if (distanceA > distanceB)
						tmpFishA.angleYTo += 5.0f;
					if (distanceA < distanceB)
						tmpFishA.angleYTo += -5.0f;

					// ANGLEZ to
					tmpVecA.x = tmpFishA.position.x + (float) (Math.sin((tmpFishA.angleY) * (Math.PI / 180.00)) * tmpA);
					tmpVecA.z = tmpFishA.position.z + (float) (Math.cos((tmpFishA.angleY) * (Math.PI / 180.00)) * tmpA);

					tmpVecA.y = tmpFishA.position.y - (float) (Math.sin(tmpFishA.angleZTo * (Math.PI / 180.00) + 5.0) * tmpA);
					distanceA = Math.abs(Vec3f.distanceXZ(tmpVecA, tmpFishB.position));

					tmpVecA.y = tmpFishA.position.y - (float) (Math.sin(tmpFishA.angleZTo * (Math.PI / 180.00) - 5.0) * tmpA);
					distanceB = Math.abs(Vec3f.distanceXZ(tmpVecA, tmpFishB.position));
				}

				// Raises the collision flag when the entry is past 30% of the box extent on any
				// axis, e.g. x beyond 300 for width 1000.
				tmpFishA.collision = false;
				// x
				if (tmpFishA.position.x < -tmpFishA.width * 0.3)
					tmpFishA.collision = true;
				if (tmpFishA.position.x > tmpFishA.width * 0.3)
					tmpFishA.collision = true;
				// z
				if (tmpFishA.position.z < -tmpFishA.depth * 0.3)
					tmpFishA.collision = true;
				if (tmpFishA.position.z > tmpFishA.depth * 0.3)
					tmpFishA.collision = true;

				// y
				if (tmpFishA.position.y < -tmpFishA.height * 0.3)
					tmpFishA.collision = true;
				if (tmpFishA.position.y > tmpFishA.height * 0.3)
					tmpFishA.collision = true;

				if (tmpFishA.collision) {
					// Builds a point half a fishReactBorder beyond the entry on each of x and z
					// where it is past 25% of the extent; an axis inside that band keeps 0, and y
					// is not used in steering.
					tmpVecB.x = tmpVecB.y = tmpVecB.z = 0;
					if (tmpFishA.position.x < -tmpFishA.width * 0.25)
						tmpVecB.x = tmpFishA.position.x + (-tmpFishA.fishReactBorder * 0.5f);
					if (tmpFishA.position.x > tmpFishA.width * 0.25)
						tmpVecB.x = tmpFishA.position.x + (tmpFishA.fishReactBorder * 0.5f);

					if (tmpFishA.position.z < -tmpFishA.depth * 0.25)
						tmpVecB.z = tmpFishA.position.z + (-tmpFishA.fishReactBorder * 0.5f);
					if (tmpFishA.position.z > tmpFishA.depth * 0.25)
						tmpVecB.z = tmpFishA.position.z + (tmpFishA.fishReactBorder * 0.5f);

					tmpA = Math.abs(Vec3f.distanceXZ(tmpFishA.position, tmpVecB));

					// -- avoid collision calc
					tmpVecA.x = tmpFishA.position.x + (float) (Math.sin((tmpFishA.angleYTo + 5.0f) * (Math.PI / 180.00)) * tmpA);
					tmpVecA.z = tmpFishA.position.z + (float) (Math.cos((tmpFishA.angleYTo + 5.0f) * (Math.PI / 180.00)) * tmpA);
					distanceA = Math.abs(Vec3f.distanceXZ(tmpVecA, tmpVecB));

					tmpVecA.x = tmpFishA.position.x + (float) (Math.sin((tmpFishA.angleYTo - 5.0f) * (Math.PI / 180.00)) * tmpA);
					tmpVecA.z = tmpFishA.position.z + (float) (Math.cos((tmpFishA.angleYTo - 5.0f) * (Math.PI / 180.00)) * tmpA);
					distanceB = Math.abs(Vec3f.distanceXZ(tmpVecA, tmpVecB));

					// Same plus-or-minus 5 degree probe as for neighbours, turning the target
					// heading away from the wall point.
					if (distanceA > distanceB)
						tmpFishA.angleYTo += 5.0f;
					if (distanceA < distanceB)
						tmpFishA.angleYTo += -5.0f;

				}
			}
		}
	}

	/**
	 * Wraps an angle into (-180, 180]: 370 gives 10, 200 gives -160, -190 gives 170, -180 gives
	 * 180, and 180 stays 180.
	 */
	public float fixAngle(final float a) {
		fixAngleMul = (int) (a / 360);
		fixAngleAngle = a - fixAngleMul * 360;
		if (fixAngleAngle > 180)
			fixAngleAngle = -(360 - fixAngleAngle);
		else if (fixAngleAngle <= -180)
			fixAngleAngle = 360 - Math.abs(fixAngleAngle);

		return fixAngleAngle;
	}
}
