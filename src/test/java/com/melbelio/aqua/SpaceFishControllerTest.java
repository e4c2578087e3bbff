/*
 * Drives _SpaceFishController's passes one at a time on hand-placed fish and checks their effect
 * on positions, angles, timers and scores. No GL is involved, so this is a plain JUnit test. Every
 * fish comes from fish(), which appends to the controller's list, so a fish's list index is its
 * creation order, and missiles with id 180 share the list with the swimmers. Where a test loops
 * frames, it calls the passes in a fixed order: fishNewDirection, updateAnglesTo, updateAngles,
 * moveToNewPosition.
 */
package com.melbelio.aqua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melbelio.OpenGL.Vec3f;

import org.junit.Test;

public class SpaceFishControllerTest {
    /**
     * JUnit makes a new test instance per method, so each test starts with a fresh controller.
     */
    _SpaceFishController c = new _SpaceFishController();

    _SpaceFish fish(int id, float x, float y, float z) {
        _SpaceFish f = new _SpaceFish();
        f.id = id;
        // Replaces the default vector so the fish starts at the given point; positionTo stays at
        // the origin.
        f.position = new Vec3f(x, y, z);
        c.fishes.add(f);
        return f;
    }

    @Test
    public void setupScattersFishInsideTheirBox() {
        // Ids 0 to 3 in turn, all starting at the origin of the default 1000 x 600 x 1000 box.
        for (int i = 0; i < 50; i++) fish(i % 4, 0, 0, 0);
        // A negative id is expected to stay where it is, outside the box.
        _SpaceFish skipped = fish(-1, 900, 900, 900);
        c.setup();
        for (_SpaceFish f : c.fishes) {
            if (f == skipped) continue;
            assertTrue(Math.abs(f.position.x) <= f.width / 2 && Math.abs(f.position.y) <= f.height / 2 && Math.abs(f.position.z) <= f.depth / 2);
            // setup() is expected to leave each target equal to the new position.
            assertEquals(0, Vec3f.distance(f.position, f.positionTo), 0);
        }
        assertEquals(900, skipped.position.x, 0);
    }

    @Test
    public void fishSwimToTargetsAheadAboveBelowAndBehind() {
        // Targets ahead, up and forward, down and forward, behind and to the left, each 100 units
        // from the start.
        float[][] targets = {{0, 0, 100}, {0, 80, 60}, {0, -80, 60}, {0, 0, -100}, {-100, 0, 0}};
        for (float[] t : targets) {
            c.fishes.clear();
            _SpaceFish f = fish(2, 0, 0, 0);
            Vec3f target = new Vec3f(t[0], t[1], t[2]);
            f.positionTo = new Vec3f(t[0], t[1], t[2]);
            // Starts at 100, the first distance, and keeps the closest approach over 600 frames;
            // coming within 45 passes.
            float nearest = 100;
            for (int frame = 0; frame < 600; frame++) {
                c.fishNewDirection();
                c.updateAnglesTo();
                c.updateAngles();
                c.moveToNewPosition();
                nearest = Math.min(nearest, Vec3f.distance(f.position, target));
            }
            assertTrue("target " + t[0] + "," + t[1] + "," + t[2] + " nearest " + nearest, nearest < 45);
        }
    }

    @Test
    public void fishTurnTheShortWayRound() {
        _SpaceFish f = fish(2, 0, 0, 0);
        // The fish heads at 170 and the target lies at -170; the short way is 20 degrees on
        // through 180, so the target angle is expected as 190, not -170.
        f.angleY = 170;
        // x = sin and z = cos of the heading, scaled by 100, place the target at -170 degrees.
        f.positionTo = new Vec3f((float) Math.sin(Math.toRadians(-170)) * 100, 0, (float) Math.cos(Math.toRadians(-170)) * 100);
        c.updateAnglesTo();
        assertEquals(190, f.angleYTo, 1e-3);
        // fixAngle is expected to wrap into a range that ends at 180 and includes it: 370 gives
        // 10, -200 gives 160 and 540 gives 180.
        assertEquals(10, c.fixAngle(370), 0);
        assertEquals(160, c.fixAngle(-200), 0);
        assertEquals(180, c.fixAngle(540), 0);
    }

    @Test
    public void headFishAreHeldInTheirBox() {
        // A head fish beyond x 500 and y -300, half of width 1000 and height 600, is expected at
        // the box edge, while a non-head fish at z 600 keeps moving out.
        _SpaceFish head = fish(3, 600, -400, 0);
        head.head = true;
        _SpaceFish other = fish(2, 0, 0, 600);
        c.moveToNewPosition();
        assertEquals(500, head.position.x, 0);
        assertEquals(-300, head.position.y, 0);
        assertTrue(other.position.z > 600);
    }

    @Test
    public void overlappingFishArePushedApart() {
        // Five units apart with the default radius of 10 each, so they overlap.
        _SpaceFish a = fish(2, 0, 0, 0), b = fish(2, 5, 0, 0);
        c.avoid();
        assertTrue(Vec3f.distance(a.position, b.position) > 5);
    }

    @Test
    public void nearFishAndWallsTurnTheHeadingAway() {
        _SpaceFish a = fish(2, 0, 0, 0);
        // The fish at (5,0,20) is expected as a neighbour of a and the one at z 200 is not;
        // collisionArray holds its list index, 1.
        fish(2, 5, 0, 20);
        fish(2, 0, 0, 200);
        c.collisionCollect();
        assertEquals(1, a.collisionArrayCnt);
        assertEquals(1, a.collisionArray[0]);
        c.collisionAvoid();
        // the near fish lies right of the heading 0: turn left
        assertEquals(-5, a.angleYTo, 0);

        c.fishes.clear();
        // At x 400 the fish is expected to react to the wall: collision is set and the target
        // heading drops 5 degrees, from 60 to 55.
        _SpaceFish w = fish(2, 400, 0, 0);
        w.angleYTo = 60;
        c.collisionCollect();
        c.collisionAvoid();
        assertTrue(w.collision);
        assertEquals(55, w.angleYTo, 0);
    }

    @Test
    public void shooterChasesAndFiresOnlyWhenFacingItsEnemy() {
        // Own head far to the left, an enemy head 450 ahead on z, and two idle missiles in the
        // list.
        _SpaceFish ownHead = fish(2, -600, 0, 0);
        ownHead.head = true;
        _SpaceFish shooter = fish(2, 0, 0, 0);
        _SpaceFish enemy = fish(3, 0, 0, 450);
        enemy.head = true;
        _SpaceFish missile = fish(180, 300, 0, 0);
        missile.isEnabled = false;
        _SpaceFish missile2 = fish(180, -300, 0, -300);
        missile2.isEnabled = false;

        c.findEnemy();
        // The non-head shooter is expected to pick the enemy head.
        assertSame(enemy, shooter.fishFollowEnemy);
        c.followEnemy();
        // followEnemy puts the shooter's target on the enemy's position.
        assertEquals(450, shooter.positionTo.z, 0);

        enemy.position.z = 160; // the chase has closed in, within a missile's 180 frames of flight
        shooter.missileWaitTimer = -1;
        shooter.angleY = 90; // facing the first idle missile, not the enemy
        c.lockAndLoad();
        assertFalse(missile.isEnabled || missile2.isEnabled);
        // Six degrees off the enemy still does not fire; a heading of exactly 0 does.
        shooter.angleY = -6;
        c.lockAndLoad();
        assertFalse(missile.isEnabled || missile2.isEnabled);
        shooter.angleY = 0;
        c.lockAndLoad();
        // Only the first idle missile is launched, from the shooter's position, and the shooter
        // then waits at least 30 frames.
        assertTrue(missile.isEnabled);
        assertFalse(missile2.isEnabled);
        assertSame(shooter, missile.fishShoother);
        assertEquals(0, missile.position.x, 0);
        assertTrue(shooter.missileWaitTimer >= 30);

        // Flight, hit test and expiry run each frame until the missile goes inactive, for at most
        // 500 frames.
        for (int frame = 0; frame < 500 && missile.isEnabled; frame++) {
            c.moveMissile();
            c.missileCollision();
            c.deActivateMissile();
        }
        assertFalse(missile.isEnabled);
        assertTrue(enemy.iAmHit);
        // After the hit, the enemy turns on its shooter and the shooter drops its chase.
        assertSame(shooter, enemy.fishFollowEnemy);
        assertNull(shooter.fishFollowEnemy);
    }

    @Test
    public void chaseSpeedsUpAndEndsNearTheEnemy() {
        _SpaceFish shooter = fish(2, 0, 0, 0);
        _SpaceFish enemy = fish(3, 0, 0, 200);
        shooter.fishFollowEnemy = enemy;
        // With releaseTimer running and the enemy 200 away, the shooter is expected to speed up to
        // 3.6 and keep chasing; at 100 away it lets go.
        shooter.releaseTimer = 10;
        c.releaseEnemy();
        assertEquals(3.6f, shooter.speedTo, 1e-5);
        assertSame(enemy, shooter.fishFollowEnemy);
        enemy.position.z = 100;
        c.releaseEnemy();
        assertNull(shooter.fishFollowEnemy);

        // A distant enemy with releaseTimer at 0 is expected to be dropped within two passes.
        enemy.position.z = 1000;
        shooter.fishFollowEnemy = enemy;
        shooter.releaseTimer = 0;
        c.releaseEnemy();
        c.releaseEnemy();
        assertNull(shooter.fishFollowEnemy);
    }

    _SpaceFish missileAt(_SpaceFish target, _SpaceFish shooter) {
        // Placing the missile on the target means missileCollision2 sees a hit at once.
        _SpaceFish m = fish(180, target.position.x, target.position.y, target.position.z);
        m.fishShoother = shooter;
        return m;
    }

    @Test
    public void hitsCountScoreAndKill() {
        _SpaceFish head = fish(3, 0, 0, 0);
        head.head = true;
        _SpaceFish target = fish(2, 500, 0, 0);
        target.hitsToDeath = 2;
        _SpaceFish friend = fish(3, -500, 0, 0);

        // friend shares id 3 with the shooting head, so this missile must not hit and stays
        // enabled.
        _SpaceFish own = missileAt(friend, head);
        _SpaceFish first = missileAt(target, head);
        c.missileCollision2();
        assertTrue(own.isEnabled);
        assertEquals(0, friend.hitsCounter);
        assertFalse(first.isEnabled);
        assertEquals(1, target.hitsCounter);
        // Each hit credits scoreValueHit to the shooter; the killing hit adds scoreValueDeath on
        // top.
        assertEquals(target.scoreValueHit, head.scoreCounter);
        assertFalse(target.iAmDead);

        missileAt(target, head);
        c.missileCollision2();
        assertTrue(target.iAmDead && target.explosionTrigger);
        assertEquals(2 * target.scoreValueHit + target.scoreValueDeath, head.scoreCounter);

        // A dead target no longer takes missiles.
        _SpaceFish late = missileAt(target, head);
        c.missileCollision2();
        assertTrue(late.isEnabled);

        // A non-head shooter still hurts its victim but earns no score.
        _SpaceFish plain = fish(2, 0, 0, 0);
        _SpaceFish victim = fish(3, 0, 900, 0);
        missileAt(victim, plain);
        c.missileCollision2();
        assertEquals(1, victim.hitsCounter);
        assertEquals(0, plain.scoreCounter);
    }

    @Test
    public void missileThatHitsNothingExpires() {
        _SpaceFish m = fish(180, 0, 0, 0);
        // missileActiveTimer 180 is expected to keep the missile alive for 181 passes and end it
        // on the 182nd.
        m.missileActiveTimer = 180;
        for (int i = 0; i < 181; i++) c.deActivateMissile();
        assertTrue(m.isEnabled);
        c.deActivateMissile();
        assertFalse(m.isEnabled);
    }

    @Test
    public void sortOrdersByDepth() {
        // Depths 5, -3 and 1 sort ascending into b, d, a.
        _SpaceFish a = fish(2, 1, 0, 5), b = fish(2, -2, 0, -3), d = fish(2, 3, 0, 1);
        c.sortZ();
        assertSame(b, c.fishes.get(0));
        assertSame(d, c.fishes.get(1));
        assertSame(a, c.fishes.get(2));
        // turned 90 degrees about y, depth is -x
        c.sortZ3D(90, 0);
        // The x values 3, 1 and -2 give depths -3, -1 and 2, so the order is d, a, b.
        assertSame(d, c.fishes.get(0));
        assertSame(a, c.fishes.get(1));
        assertSame(b, c.fishes.get(2));
    }
}
