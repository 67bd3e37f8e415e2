/*
 * Keeps the chain of rolling balls on one level's path: it builds the path from control points,
 * moves the chain forward, back and off the end, and resolves shots that hit it. The path is a
 * list of sampled points, and a ball's position is an index into that list; touching balls sit 27
 * steps apart and `balls` is kept in ascending index order. A shot goes through insertBall, then
 * placeShotBall, which either removes a run at once through collectChain or queues gapped
 * same-coloured balls with scheduleMatch. Over later calls, applyRedirects, resolveRedirects and
 * applySlowdowns close those gaps and can trigger further removals. The queue, pendingCheck flag,
 * redirect, push and slow-mark maps, and combo counters carry state between these calls.
 * snapshotPending must run before isBallInFirstHalf or releasePending.
 */
package com.dorroto.candy.blast.legend.track;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.mivinia.common.Point;
import com.mivinia.common.Utils;
import com.mivinia.common.label.NumberLabel;
import com.mivinia.common.assets.SoundManager;
import com.mivinia.common.assets.TextureCache;
import com.dorroto.candy.blast.legend.actors.ZoneActor;
import com.dorroto.candy.blast.legend.actors.effect.BombEffect;
import com.dorroto.candy.blast.legend.actors.ball.BallGroup;
import com.dorroto.candy.blast.legend.actors.ball.RollBall;
import com.dorroto.candy.blast.legend.actors.ball.RollBallType;
import com.dorroto.candy.blast.legend.actors.ball.SmallBall;
import com.dorroto.candy.blast.legend.actors.shooter.ArrowBall;
import com.dorroto.candy.blast.legend.actors.shooter.BombBall;
import com.dorroto.candy.blast.legend.actors.shooter.FireBall;
import com.dorroto.candy.blast.legend.actors.shooter.ImageBall;
import com.dorroto.candy.blast.legend.sound.SoundPaths;
import com.dorroto.candy.blast.legend.gameplay.LevelScreen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class BallTrack {

    /**
     * Ordered by path index: entry 0 is nearest the start and the last entry is furthest along.
     * Inserting at 0 on startIndex and placeShotBall's ordered insert both keep this order, and
     * every neighbour-gap check relies on it.
     */
    Array<RollBall> balls;
    /**
     * Maps a shot in flight to the chain ball that must make room for it. applyRedirects pushes
     * that ball's run forward each call, and placeShotBall drops the entry when the shot lands.
     */
    HashMap<RollBall, RollBall> redirects;
    /**
     * Each point is an Array whose entries 0 and 1 are x and y. getStartPoint and getEndPoint also
     * read entry 2.
     */
    Array<Array<Float>> path;
    LevelScreen screen;
    /**
     * curveSteps is handed to Utils.setCurve for every segment. maxBalls is the constructor's
     * count and caps the chain only during addBallAtFront.
     */
    private int curveSteps = 2, maxBalls = 10;

    // Debounced match system — queued RollBalls, checked after burst settles
    private Array<RollBall> queued = new Array<>();
    /**
     * Set by the delayed action in scheduleMatch 0.4 s after queuing. resolveRedirects does
     * nothing until it is true, and it clears the flag once the queue is empty.
     */
    private boolean pendingCheck = false;
    /**
     * comboCount counts runs removed in one cascade and is reset by endCombo. bestCombo keeps its
     * peak, and doubleComboCount rises once for each cascade that reaches 2.
     */
    private int comboCount = 0, bestCombo = 0, doubleComboCount = 0;
    /**
     * Raises the points of each later ball within one removal batch. It is reset to 0 after every
     * batch and by endCombo.
     */
    private int scoreStep = 0;
    private int tailPosition = 0; // path index of the last ball, walked forward for the end bonus
    private boolean tailDone = false; // the end bonus has reached the end and been reported
    private int startIndex = 5; // path index where new balls spawn
    /**
     * Null until snapshotPending runs. It then holds the same ball objects that were in balls at
     * that moment.
     */
    private Array<RollBall> pendingBalls; // balls held back and fed in from the path end

    // Pull-back marks: ball index → remaining pull-back amount
    private HashMap<Integer, Integer> slowMarks = new HashMap<>();
    // Push counts for pushback collision resolution
    private HashMap<RollBall, Integer> pushCounts = new HashMap<>();

    /**
     * Builds the path first, because zone crossing and entry checks read it. It then loads an
     * optional per-level layout file of zones.
     */
    public BallTrack(LevelScreen screen, int count, Point[] controlPoints) {
    	balls = new Array<RollBall>();
    	redirects = new HashMap<RollBall, RollBall>();
    	path = new Array<Array<Float>>();
    	this.screen = screen;
    	this.maxBalls = count;

    	buildPath(controlPoints);

         // Clear previous zone actors
         for (int i = 0; i < barriers.size; i++) {
             barriers.get(i).remove();
         }
         barriers.clear();
         // Layout lines: name,x,y,rotation followed by ;-separated ranges
         String layoutFile = "paths/layout" + screen.level.getLevelId();
         // Example line: "gate,400,300,90;10,60;120,180,2" makes a zone named gate centred at
         // (400,300), rotated 90, with ranges 10 to 60 (third field absent, 1 passed as fallback)
         // and 120 to 180 with 2.
         FileHandle layoutHandle = TextureCache.resolveFile(layoutFile);
         if (layoutHandle.exists()) {
             Actor marker = screen.getRoot().findActor("stActor");
             // Carriage returns are stripped so files with either line ending split the same way.
             String[] layoutLines = layoutHandle.readString().replace("\r", "").split("\n");
             for (int li = 0; li < layoutLines.length; li++) {
                 String[] parts = layoutLines[li].split(";");
                 String[] header = parts[0].split(",");
                 ZoneActor zone = new ZoneActor(header[0]);
                 zone.setRotation(Utils.parseFloat(header[3], 0.0f));
                 zone.setPosition(Utils.parseFloat(header[1], 0.0f), Utils.parseFloat(header[2], 0.0f), Align.center);
                 // Zones go just before the actor named stActor, so they draw beneath it.
                 screen.getRoot().addActorBefore(marker, zone);
                 for (int s = 1; s < parts.length; s++) {
                     String[] seg = parts[s].split(",");
                     zone.addRange(Utils.parseInt(seg[0], 0), Utils.parseInt(seg[1], 0), Utils.parseInt(seg.length > 2 ? seg[2] : null, 1));
                 }
                 zone.reportCrossings(screen.getRoot(), path);
                 // Only zones that overlapsEntry accepts against the path stay as barriers. The
                 // others leave the stage again.
                 if (zone.overlapsEntry(screen.getRoot(), path)) {
                     barriers.add(zone);
                 } else {
                     zone.remove();
                 }
             }
         }
    }

    // Small balls running along the path
    private Array<SmallBall> emitters = new Array<SmallBall>();
    /**
     * Guards onLaunchDone so the screen is told only once, even if advanceEmitters keeps being
     * called.
     */
    private boolean finished = false;

    /**
     * Each call moves every marker 16 steps, and a new marker starts at 0 whenever the newest one
     * reaches exactly 32. So: call 1 creates one at 0, call 2 moves it to 16, call 3 moves it to
     * 32 and adds another, and so on every two calls up to 8. Entry 0 is always the newest,
     * rearmost marker, so the removal waits until every marker has passed the path end.
     */
    public void advanceEmitters() {
        if (emitters.size == 0) {
            SmallBall eb = new SmallBall();
            eb.place(0, path);
            emitters.add(eb);
            screen.addBeforeShooter(eb);
        } else {
            // Advance all existing emitters
            for (int i = emitters.size - 1; i >= 0; i--) {
                SmallBall eb = emitters.get(i);
                eb.place(eb.getIndex() + 16, path);
            }
            // Spawn a new one at the front once the first has moved 32 steps, up to 8
            if (emitters.get(0).getIndex() == 32 && emitters.size < 8) {
                SmallBall eb = new SmallBall();
                eb.place(0, path);
                emitters.insert(0, eb);
                screen.addBeforeShooter(eb);
            }
            // When first emitter exceeds path length, remove all and notify the screen once
            if (emitters.get(0).getIndex() > path.size && !finished) {
                for (int i = 0; i < emitters.size; i++) {
                    emitters.get(i).remove();
                }
                finished = true;
                screen.onLaunchDone();
            }
        }
    }

    /**
     * Joins control points with quadratic curves. Each segment runs from the midpoint of points x
     * and x+1 to the midpoint of x+1 and x+2, with x+1 as its control. The first segment starts at
     * points[0] and the last ends at the final point. With 4 points: points[0] to mid(1,2) via 1,
     * then mid(1,2) to points[3] via 2. Fewer than 3 points give an empty path.
     */
    private void buildPath(Point[] points) {
        path.clear();
        for (int x = 0; x < points.length - 2; x++) {
            Point start = x == 0 ? new Point(points[0].x, points[0].y) : new Point((points[x].x + points[x + 1].x) / 2, (points[x].y + points[x + 1].y) / 2);
            Point ctrl = new Point(points[x + 1].x, points[x + 1].y);
            Point end = x <= points.length - 4 ? new Point((points[x + 1].x + points[x + 2].x) / 2, (points[x + 1].y + points[x + 2].y) / 2) : new Point(points[x + 2].x, points[x + 2].y);
            // A zero cross product means start, control and end lie on one line. The control is
            // then moved one unit on each axis before the curve is built.
            if ((end.x - start.x) * (ctrl.y - start.y) - (end.y - start.y) * (ctrl.x - start.x) == 0) {
                ctrl.x++;
                ctrl.y++;
            }
            int steps = Utils.setCurve(start, ctrl, end, curveSteps);
            if (steps == 0) System.out.println("steps:"+steps+" "+start+ctrl+end);
            for (int j = 1; j <= steps; j++) {
                Array<Float> curvePoint = Utils.getCurvePoint(j);
                if (curvePoint != null) path.add(curvePoint);
            }
        }
        // Adds this path's length to the static target score, so every track built raises it.
        LevelScreen.targetScore += path.size;
    }

    /**
     * Returns x and y at startIndex, with entry 2 taken 8 steps further on. It needs at least
     * startIndex + 9 = 14 path points.
     */
    public Array<Float> getStartPoint() {
        Array<Float> pt = new Array<Float>();
        pt.add(path.get(startIndex).get(0));
        pt.add(path.get(startIndex).get(1));
        pt.add(path.get(startIndex + 8).get(2));
        return pt;
    }

    /**
     * Returns x and y six steps before the end, with entry 2 from the last point. It needs at
     * least 6 points.
     */
    public Array<Float> getEndPoint() {
        Array<Float> pt = new Array<Float>();
        pt.add(path.get(path.size - 6).get(0));
        pt.add(path.get(path.size - 6).get(1));
        pt.add(path.get(path.size - 1).get(2));
        return pt;
    }

    /**
     * Appends at the end, so it keeps the order only when the chain is empty, as it is at every
     * call site.
     */
    private void spawnBall() {
        RollBall ball = screen.createBall();
        ball.place(startIndex, path);
        balls.add(ball);
        screen.addBeforeShooter(ball);
    }

    /**
     * Detaches every ball from the stage and the list, then starts over with a single ball at
     * startIndex.
     */
    public void reset() {
        for (int i = 0; i < balls.size; i++) {
            balls.get(i).remove();
        }
        balls.clear();
        spawnBall();
    }

    // Fast intro: push the leading segment in and insert a new ball once there is room
    public void addBallAtFront() {
        // Each call calls onLaunchReady while the cap is reached or no shots remain, so the caller
        // must stop calling.
        if (balls.size >= maxBalls || !screen.hasShotsLeft()) {
            screen.onLaunchReady(1.0F);
            return;
        }
        if (balls.size == 0) {
            spawnBall();
        }
        shiftBalls(0, 3);
        // The rear run moves 3 per call and 27 is a multiple of 3, so the rear ball lands exactly
        // on 5 + 9×3 = 32 and the equality test fires. The new ball then touches it.
        if (balls.get(0).getIndex() == startIndex + 27) {
            RollBall ball = screen.createBall();
            balls.insert(0, ball);
            screen.addBeforeShooter(ball);
            ball.place(startIndex, path);
        }
    }

    // Normal movement: advance leading segment, insert new ball when gap opens
    public void advance() {
        // With an empty chain it spawns one ball while shots remain; otherwise it does nothing.
        if (balls.size == 0 && screen.hasShotsLeft()) {
            spawnBall();
        } else if (balls.size == 0) {
            return;
        } else {
            // findGapAfter(0) is the last ball of the run touching the rear ball. While that ball
            // is in the first quarter, the run moves 2 per call, else 1. On a 2000-point path the
            // switch happens at index 500.
            if (balls.get(findGapAfter(0)).getIndex() < path.size / 4) {
                shiftBalls(0, 2);
            } else {
                shiftBalls(0, 1);
            }
            // When the first ball has moved 27 from the start, insert the next
            if (balls.first().getIndex() >= startIndex + 27 && screen.hasShotsLeft()) {
                // Uses >= because moves of 2 can step past 32 without landing on it.
                RollBall ball = screen.createBall();
                balls.insert(0, ball);
                ball.place(startIndex, path);
                screen.addBeforeShooter(ball);
            }
            // Records the front ball's index as the start point for extendTail's bonus walk.
            tailPosition = balls.get(balls.size - 1).getIndex();
        }
    }

    /**
     * Moves every ball back 2 steps. It stops once isOverStart shows the front ball, and so every
     * ball, is below index 0.
     */
    public void pullBack() {
        if (isOverStart()) return;
        for (int i = 0; i < balls.size; i++) {
            RollBall ball = balls.get(i);
            ball.place(ball.getIndex() - 2, path);
        }
    }

    /**
     * Copies references only: the same balls stay in balls and are also fed back in by
     * releasePending.
     */
    public void snapshotPending() {
        pendingBalls = new Array<RollBall>(balls);
        if (balls.size == 0) screen.onLoseReady(); // an empty track has nothing for trimTail to drop
    }

    /**
     * Requires snapshotPending first. An empty track with nothing pending counts as ready.
     */
    public boolean isBallInFirstHalf() {
        // On a 2000-point path this is true once all pending balls are released and the front ball
        // is below index 1000.
        return pendingBalls.size == 0 && (balls.size == 0 || balls.peek().getIndex() < path.size / 2);
    }

    /**
     * The first pending ball enters 5 steps before the end when the chain is empty. Every ball
     * then moves back 9 per call, so after 3 calls the front ball is at path.size − 32, exactly 27
     * behind the entry point, and the next pending ball enters there.
     */
    public void releasePending() {
        if (pendingBalls.size > 0) {
            if (balls.size == 0) {
                RollBall ball = pendingBalls.first();
                ball.place(path.size - 5, path);
                screen.addBeforeShooter(ball);
                pendingBalls.removeIndex(0);
                balls.add(ball);
            }
            if (balls.peek().getIndex() == path.size - 5 - 27) {
                RollBall ball = pendingBalls.first();
                ball.place(path.size - 5, path);
                screen.addBeforeShooter(ball);
                pendingBalls.removeIndex(0);
                balls.add(ball);
            }
        }
        for (int i = 0; i < balls.size; i++) {
            RollBall ball = balls.get(i);
            ball.place(ball.getIndex() - 9, path);
        }
    }

    /**
     * Tests only the front ball; by the ordering, every ball is then below 0.
     */
    public boolean isOverStart() {
        return balls.size > 0 && balls.get(balls.size - 1).getIndex() < 0;
    }

    /**
     * Walks forward from fromIndex, collecting the run in which each gap is at most 27. A closer
     * ball is first set to exactly 27 ahead, and a wider gap ends the run. The whole run then
     * moves by advance, which may be negative. Example: indexes 100, 120, 200 with advance 2 give
     * 102, 129, 200.
     */
    private void shiftBalls(int fromIndex, int advance) {
        Array<RollBall> front = new Array<RollBall>();
        front.add(balls.get(fromIndex));
        for (int i = fromIndex; i < balls.size - 1; i++) {
            if (balls.get(i + 1).getIndex() - balls.get(i).getIndex() > 27 * 1) break;
            if (balls.get(i + 1).getIndex() - balls.get(i).getIndex() < 27 * 1) {
                balls.get(i + 1).place(balls.get(i).getIndex() + 27 * 1, path);
            }
            front.add(balls.get(i + 1));
        }
        for (int i = 0; i < front.size; i++) {
            front.get(i).place(front.get(i).getIndex() + advance, path);
        }
        // Shakes the screen while the front ball is within 30 of the path end.
        if (balls.get(balls.size - 1).getIndex() >= path.size - 30) {
            screen.startShake();
        }
    }

    /**
     * Also true for an empty chain.
     */
    public boolean isColorGone(int level) {
        for (int i = 0; i < balls.size; i++) {
            if (balls.get(i).getBallLevel() == level) return false;
        }
        return true;
    }

    // Schedule a match event — checked after bursts settle
    private void scheduleMatch(RollBall left) {
        // Compares by identity, so a ball already queued is not given a second delay.
        if (queued.contains(left, true)) return;
        queued.add(left);
        DelayAction delay = new DelayAction();
        delay.setTime(0.4f);
        // The flag is set by a scene2d action on the screen after 0.4 s, so resolveRedirects
        // starts pulling only after that delay.
        screen.addAction(Actions.sequence(delay, new Action() {
            public boolean act(float delta) {
                pendingCheck = true;
                return true;
            }
        }));
    }

    // Pull queued balls back toward the ball ahead of them until they touch, then check for a match
    public void resolveRedirects() {
        // Each call pulls every queued ball back by at most 3 steps and keeps it queued until it
        // touches. When it touches, a match is checked and a slow mark is left to carry the motion
        // on.
        if (!pendingCheck || queued.size <= 0) return;
        Iterator<RollBall> it = queued.iterator();
        while (it.hasNext()) {
            RollBall ball = it.next();
                int ballIndex = balls.indexOf(ball, true);
            // A ball at entry 0 has nothing behind it, and a ball no longer in the chain gives −1;
            // both are skipped but stay queued.
            if (ballIndex - 1 < 0) continue;
            // If the neighbour no longer shares its colour, there is nothing to close, so the ball
            // leaves the queue.
            if (ball.getBallLevel() != balls.get(ballIndex - 1).getBallLevel()) {
                it.remove();
                continue;
            }
            // Pulls 3 when the gap is over 30, otherwise exactly the excess over 27. A gap of 29
            // pulls 2 and touches at once.
            int push = ball.getIndex() - balls.get(ballIndex - 1).getIndex() > 30 ? 3 : ball.getIndex() - balls.get(ballIndex - 1).getIndex() - 27;
            if (!pushCounts.containsKey(ball)) {
                pushCounts.put(ball, push);
                } else {
                pushCounts.put(ball, pushCounts.get(ball) + push);
            }
            // The negative advance moves the queued ball and its touching run back toward the
            // neighbour.
            shiftBalls(ballIndex, -push);
            if (ball.getIndex() - balls.get(ballIndex - 1).getIndex() <= 27) {
                // Collision resolved — find chain boundaries, create slowMark
                it.remove();
                // The flag is cleared only when the last queued ball resolves; otherwise the next
                // call continues the others.
                if(queued.size==0) pendingCheck = false;
                int targetLevel = balls.get(ballIndex).getBallLevel();
                // First ball of another color behind the touching run, -1 on a gap or the path start
                int leftEdge = -1;
                for (int j = ballIndex - 1; j >= 0; j--) {
                    // A gap of up to 28 still counts as touching here.
                    if (balls.get(j + 1).getIndex() - balls.get(j).getIndex() > 27 + 1) break;
                    if (balls.get(j).getBallLevel() != targetLevel) {
                        leftEdge = j;
                        break;
                    }
                }
                // rightEdge is the last ball of the run the pulled ball now belongs to.
                int rightEdge = findGapAfter(ballIndex);
                if (collectChain(ballIndex - 1, true) >= 3) {
                    // Combo formed via collectChain — slowdown at leftEdge
                    if (leftEdge >= 0) {
                        // The mark is two thirds of the total pulled. For 30 it is (30<<1)/3 = 20,
                        // which applySlowdowns spends 3 per call over 7 calls, moving the run back
                        // 21 steps.
                        slowMarks.put(leftEdge, (pushCounts.get(ball) << 1) / 3);
                    }
                } else if (rightEdge >= 0) {
                    // No combo — slowdown at rightEdge gap
                    slowMarks.put(rightEdge, (pushCounts.get(ball) << 1) / 3);
                }
                pushCounts.remove(ball);
            }
        }
    }

    /**
     * Returns the last ball of the run that starts at ballIndex, allowing gaps up to 28. For
     * indexes 0, 27, 55, 100 from 0, it returns 2, because 100 − 55 = 45.
     */
    private int findGapAfter(int ballIndex) {
        for (int j = ballIndex + 1; j < balls.size; j++) {
            if (balls.get(j).getIndex() - balls.get(j - 1).getIndex() > 27 + 1) return j - 1;
        }
        return balls.size - 1;
    }

    /**
     * Each mark moves the ball it names, clamped to the front ball, and the run behind it within
     * 27, back 3 steps. remaining drops by 3 even when the move is skipped.
     */
    public void applySlowdowns() {
        if (slowMarks.size() == 0) return;
        Iterator<Map.Entry<Integer, Integer>> it = slowMarks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> entry = it.next();
            int gap = entry.getKey();
            int remaining = entry.getValue();
            if (gap >= 0 && balls.size != 0 && !isOverStart()) {
                int from = gap;
                if (from >= balls.size) from = balls.size - 1;
                // Collect the touching chain behind this ball
                Array<RollBall> front = new Array<RollBall>();
                front.add(balls.get(from));
                for (int i = from; i > 0; i--) {
                    if (balls.get(i).getIndex() - balls.get(i - 1).getIndex() > 27) break;
                    if (balls.get(i).getIndex() - balls.get(i - 1).getIndex() <= 27) {
                        front.add(balls.get(i - 1));
                    }
                }
                // Apply slowdown to this entire gap chain
                for (int i = 0; i < front.size; i++) {
                    front.get(i).place(front.get(i).getIndex() - 3, path);
                }
            }
            remaining -= 3;
            if (remaining <= 0) {
                it.remove();
            } else {
                // Putting a new value under an existing key is not a structural change to the
                // HashMap, so the live iterator stays valid.
                slowMarks.put(gap, remaining);
            }
        }
    }

    /**
     * Moves each marker in the draw order around a barrier by the range found 18 steps ahead of
     * it. A type-2 hit puts it behind the barrier and a type-1 hit puts it in front.
     */
    public void checkBarriersForEmitters() {
        for (int i = 0; i < emitters.size; i++) {
            SmallBall emitter = emitters.get(i);
            for (int j = 0; j < barriers.size; j++) {
                ZoneActor barrier = barriers.get(j);
                if (barrier.containsType2(emitter.getIndex() + 18)) {
                    emitter.remove();
                    screen.getRoot().addActorBefore(barrier, emitter);
                }
                if (barrier.containsType1(emitter.getIndex() + 18)) {
                    emitter.remove();
                    screen.getRoot().addActorAfter(barrier, emitter);
                }
            }
        }
    }

    /**
     * Same reordering for chain balls, tested 27 steps ahead of each ball.
     */
    public void checkBarriersForBalls() {
        for (int i = 0; i < balls.size; i++) {
            RollBall ball = balls.get(i);
            for (int j = 0; j < barriers.size; j++) {
                ZoneActor barrier = barriers.get(j);
                if (barrier.containsType2(ball.getIndex() + 27)) {
                    ball.remove();
                    screen.getRoot().addActorBefore(barrier, ball);
                }
                if (barrier.containsType1(ball.getIndex() + 27)) {
                    ball.remove();
                    screen.getRoot().addActorAfter(barrier, ball);
                }
            }
        }
    }

    /**
     * Returns false for any other projectile type or a miss; on a hit it applies the effect and
     * removes the projectile.
     */
    public boolean fireShooter(BallGroup ball) {
        if (!(ball instanceof ArrowBall) && !(ball instanceof ImageBall) && !(ball instanceof FireBall) && !(ball instanceof BombBall)) return false;
        // For the non-bomb types, the test point starts at the actor's left edge at origin height
        // and is rotated around the origin. The bomb tests its centre with a wider radius.
        float projX = ball.getX(), projY = ball.getY() + ball.getOriginY(), hitRadius = 33;
        if (ball instanceof BombBall) {
            projX = ball.getX() + ball.getOriginX();
            projY = ball.getY() + ball.getOriginY();
            hitRadius = 54;
        }
        Vector2 dir = Utils.rotateAround(projX, projY, ball.getX() + ball.getOriginX(), ball.getY() + ball.getOriginY(), ball.getRotation());
        // findNearestBall returns the lowest chain index within the radius, not the closest ball.
        int closestIdx = findNearestBall(dir.x, dir.y, hitRadius);
        if (closestIdx == -1) return false;
        // Special ball types return true from activateBall and score their flat 100 instead of the
        // per-ball score.
        if (ball instanceof ArrowBall) {
            RollBall target = balls.get(closestIdx);
            if (!activateBall(target)) scoreBall(target, true);
            refreshAfterRemoval();
        }
        // Takes every ball of the hit ball's colour, anywhere on the chain.
        if (ball instanceof ImageBall) {
            SoundManager.getInstance().playSound(SoundPaths.rainbowBall);
            int hitColor = balls.get(closestIdx).getBallLevel();
            for (int i = 0; i < balls.size; i++) {
                RollBall target = balls.get(i);
                if (target.getBallLevel() == hitColor && !activateBall(target)) scoreBall(target, true);
            }
            refreshAfterRemoval();
        }
        // Takes unused, unblocked balls whose centres lie within 108 of the hit ball, scoring them
        // without the burst effect.
        if (ball instanceof BombBall) {
            RollBall target = balls.get(closestIdx);
            float tx = target.getX(Align.center), ty = target.getY(Align.center);
            for (int i = 0; i < balls.size; i++) {
                RollBall b = balls.get(i);
                if (b.isUsed() || isBlockedAt(b.getIndex())) continue;
                float bx = b.getX(Align.center), by = b.getY(Align.center);
                if ((float) Math.sqrt((bx - tx) * (bx - tx) + (by - ty) * (by - ty)) <= 2 * 54) {
                    if (!activateBall(b)) scoreBall(b, false);
                }
            }
            refreshAfterRemoval();
        }
        if (ball instanceof FireBall) {
            RollBall target = balls.get(closestIdx);
            float tx = target.getX(Align.center), ty = target.getY(Align.center);
            // The fire burns on along its flight, at rotation − 180: every unused, unblocked ball
            // from the hit one on whose centre is within 54 of that line is taken.
            float dx = -MathUtils.cosDeg(ball.getRotation()), dy = -MathUtils.sinDeg(ball.getRotation());
            for (int i = 0; i < balls.size; i++) {
                RollBall b = balls.get(i);
                if (b.isUsed() || isBlockedAt(b.getIndex())) continue;
                float bx = b.getX(Align.center) - tx, by = b.getY(Align.center) - ty;
                // (dx, dy) is a unit vector, so the dot product keeps balls on the far side of the
                // hit ball and the absolute cross product is their perpendicular distance.
                if (bx * dx + by * dy >= 0 && Math.abs(bx * dy - by * dx) <= 54) {
                    if (!activateBall(b)) scoreBall(b, true);
                }
            }
            refreshAfterRemoval();
        }
        // Runs only after a hit; on a miss the projectile is left in place.
        ball.remove();
        return true;
    }

    // Insert a shot ball into the chain beside the ball it hits
    public boolean insertBall(final RollBall shot, float angle) {
        // Returns false when no hittable ball centre lies within 54 of the shot. Otherwise it
        // animates the shot onto the path and defers insertion to placeShotBall.
        Vector2 shotPos = new Vector2(shot.getX(Align.center), shot.getY(Align.center));
        int hitIdx = findNearestBall(shotPos.x, shotPos.y, 54);
        if (hitIdx == -1) return false;
        Vector2 hitPos = new Vector2(balls.get(hitIdx).getX(Align.center), balls.get(hitIdx).getY(Align.center));
        float dist = (float) Math.sqrt((hitPos.x - shotPos.x) * (hitPos.x - shotPos.x) + (hitPos.y - shotPos.y) * (hitPos.y - shotPos.y));
        // Backs the shot along its flight angle until the centres are 54 apart: at a distance of
        // 40 it moves back 14.
        shot.setPosition(shotPos.x - (54 - dist) * MathUtils.cosDeg(angle), shotPos.y - (54 - dist) * MathUtils.sinDeg(angle), Align.center);
        // Decide whether the shot goes after or before the hit ball on the path
        boolean after;
        // The shot goes after the hit ball when it is nearer the path point 27 ahead than the one
        // 27 behind. Near the start it always goes after, and near the end always before.
        if (balls.get(hitIdx).getIndex() - 27 >= 0) {
            float bx = path.get(balls.get(hitIdx).getIndex() - 27).get(0);
            float by = path.get(balls.get(hitIdx).getIndex() - 27).get(1);
            float distBehind = (float) Math.sqrt((shotPos.x - bx) * (shotPos.x - bx) + (shotPos.y - by) * (shotPos.y - by));
            if (balls.get(hitIdx).getIndex() + 27 < path.size) {
                float ax = path.get(balls.get(hitIdx).getIndex() + 27).get(0);
                float ay = path.get(balls.get(hitIdx).getIndex() + 27).get(1);
                after = distBehind > (float) Math.sqrt((shotPos.x - ax) * (shotPos.x - ax) + (shotPos.y - ay) * (shotPos.y - ay));
            } else {
                after = false;
            }
        } else {
            after = true;
        }
        int target;
        // After: the shot takes the slot 27 ahead, and the next ball is pushed on if it is closer
        // than 54.
        if (after) {
            target = balls.get(hitIdx).getIndex() + 27;
            if (hitIdx + 1 < balls.size && balls.get(hitIdx + 1).getIndex() - balls.get(hitIdx).getIndex() < 54) {
                redirects.put(shot, balls.get(hitIdx + 1));
            }
        } else if (hitIdx - 1 >= 0 && balls.get(hitIdx).getIndex() - balls.get(hitIdx - 1).getIndex() < 54) {
            target = balls.get(hitIdx - 1).getIndex() + 27;
            redirects.put(shot, balls.get(hitIdx));
        } else {
            // Before, with room behind: the shot takes the hit ball's own index and the hit ball
            // is pushed forward.
            target = balls.get(hitIdx).getIndex();
            redirects.put(shot, balls.get(hitIdx));
        }
        final int pathIndex = target;
        // The 0.08 s move offsets the target by 27 on each axis, the same offset findNearestBall
        // adds to getX and getY to get a centre.
        shot.addAction(Actions.sequence(Actions.moveTo(path.get(pathIndex).get(0) - 27, path.get(pathIndex).get(1) - 27, 0.08f), new Action() {
            public boolean act(float delta) {
                placeShotBall(shot, pathIndex);
                return true;
            }
        }));
        return true;
    }

    // Put a landed shot ball into the chain at its path index and check for matches
    private void placeShotBall(RollBall ball, int pathIndex) {
        // Inserts before the first ball with a larger index, so ties go after the existing ball
        // and the order holds.
        int insertAt = balls.size;
        for (int i = 0; i < balls.size; i++) {
            if (balls.get(i).getIndex() > pathIndex) {
                insertAt = i;
                break;
            }
        }
        redirects.remove(ball);
        ball.place(pathIndex, path);
        balls.insert(insertAt, ball);
        // Removing and re-adding places the ball in the screen's layer before the shooter.
        ball.remove();
        screen.addBeforeShooter(ball);
        // A same-coloured neighbour more than 28 away on either side gets the farther ball queued,
        // so resolveRedirects pulls the gap shut.
        if (insertAt - 1 >= 0 && balls.get(insertAt - 1).getBallLevel() == balls.get(insertAt).getBallLevel()
                && balls.get(insertAt).getIndex() - balls.get(insertAt - 1).getIndex() > 28) {
            scheduleMatch(balls.get(insertAt));
        }
        if (insertAt + 1 < balls.size && balls.get(insertAt + 1).getBallLevel() == balls.get(insertAt).getBallLevel()
                && balls.get(insertAt + 1).getIndex() - balls.get(insertAt).getIndex() > 28) {
            scheduleMatch(balls.get(insertAt + 1));
        }
        // Removes at once any run of 3 or more that now touches the shot.
        collectChain(insertAt, true);
    }

    // Find nearest non-blocked RollBall in projectile direction path
    private int findNearestBall(float fx, float fy, float hitRadius) {
        for (int i = 0; i < balls.size; i++) {
            // Balls before index startIndex + 15 = 20 and balls inside type-2 ranges cannot be
            // hit.
            if (balls.get(i).getIndex() >= startIndex + 15 && !isBlockedAt(balls.get(i).getIndex())) {
                float bx = balls.get(i).getX() + 27, by = balls.get(i).getY() + 27;
                if (Math.sqrt((bx - fx) * (bx - fx) + (by - fy) * (by - fy)) <= hitRadius) return i;
            }
        }
        return -1;
    }

    /**
     * True when any barrier's type-2 range covers the index.
     */
    private boolean isBlockedAt(int index) {
        for (int j = 0; j < barriers.size; j++) {
            if (barriers.get(j).containsType2(index)) return true;
        }
        return false;
    }

    /**
     * For each shot-to-ball pair, counts the steps the ball's path position must move until it is
     * at least 54 from the shot's centre. It then moves the ball and its touching run that far.
     * With the shot already clear, the count is 0, but shiftBalls still spaces any overlap out to
     * 27.
     */
    public void applyRedirects() {
        if (redirects.size() == 0) return;
        for (Map.Entry<RollBall, RollBall> entry : redirects.entrySet()) {
            RollBall first = entry.getKey();
            RollBall second = entry.getValue();
            int shiftCount = 0;
            boolean expanding = (float) Math.sqrt((first.getX(Align.center) - second.getX(Align.center)) * (first.getX(Align.center) - second.getX(Align.center)) + (first.getY(Align.center) - second.getY(Align.center)) * (first.getY(Align.center) - second.getY(Align.center))) < 2 * 27;
            // Stops at the last path point, so the count is capped by the path end.
            while (expanding && second.getIndex() + shiftCount + 1 < path.size) {
                shiftCount++;
                float nx = path.get(second.getIndex() + shiftCount).get(0);
                float ny = path.get(second.getIndex() + shiftCount).get(1);
                expanding = (float) Math.sqrt((first.getX(Align.center) - nx) * (first.getX(Align.center) - nx) + (first.getY(Align.center) - ny) * (first.getY(Align.center) - ny)) < 2 * 27;
            }
            int secondIdx = balls.indexOf(second, true);
            // A ball already removed from the chain is skipped.
            if (secondIdx == -1) continue;
            shiftBalls(secondIdx, shiftCount);
        }
    }

    /**
     * Walks from the front so that removeIndex never shifts a ball not yet visited. Balls past
     * path.size − 30 are dropped, and the rest move 12 forward.
     */
    public void trimTail() {
        for (int i = balls.size - 1; i >= 0; i--) {
            if (balls.get(i).getIndex() > path.size - 30) {
                screen.getRoot().removeActor(balls.get(i));
                balls.removeIndex(i);
                // Fires once, when the last ball goes. snapshotPending handles a chain that was
                // already empty.
                if (balls.size == 0) screen.onLoseReady();
            } else {
                balls.get(i).place(balls.get(i).getIndex() + 12, path);
            }
        }
    }

    /**
     * Each call moves the bonus marker one spacing of 27 and adds 10 points. Once the next
     * position would be negative or within 30 of the end, the win is signalled instead, only once.
     */
    public void extendTail() {
        if (tailPosition + 27 < 0 || tailPosition + 27 >= path.size - 30) {
            if (!tailDone) screen.onWinReady();
            tailDone = true;
            return;
        }
        screen.score += 10;
        tailPosition = tailPosition + 27;
        // With tailPosition 900 on a 1000-point path, two calls reach 927 and 954 for 10 points
        // each. The third call would reach 981, at or past 970, so it signals the win instead.
        screen.spawnEffect(10, 10 + path.get(tailPosition).get(0), path.get(tailPosition).get(1));
    }

    // Combo collect: gather chain, activate specials, score, schedule next match
    private int collectChain(int seedIndex, boolean first) {
        // Collects the run of the seed's colour forward, then backward, among visible balls. With
        // first true it stops at any gap over 28; with first false it jumps gaps and only counts,
        // because removal needs first. It returns the run size even when nothing is removed.
        Array<RollBall> chain = new Array<RollBall>();
        chain.add(balls.get(seedIndex));
        int color = balls.get(seedIndex).getBallLevel();
        for (int k = seedIndex + 1; k < balls.size; k++) {
            if (balls.get(k).getBallLevel() == color && balls.get(k).isVisible()) {
                if(balls.get(k).getIndex() - balls.get(k-1).getIndex() <= 27 + 1) chain.add(balls.get(k));
                else if(!first) chain.add(balls.get(k));
                else break;
            } else break;
        }
        int back = seedIndex - 1;
        for (; back >= 0; back--) {
            if (balls.get(back).getBallLevel() == color && balls.get(back).isVisible()) {
                if(balls.get(back+1).getIndex() - balls.get(back).getIndex() <= 27 + 1) chain.add(balls.get(back));
                else if(!first) chain.add(balls.get(back));
                else break;
            } else break;
        }
        // Index of the chain's first ball; after removal it holds the ball that followed the chain
        int leftEdge = back + 1;
        // Only a run of 3 or more found with first true is removed.
        if (chain.size > 2 && first) {
            comboCount++;
            // From the second run in a cascade on, a scaled combo badge rises 100 from the shooter
            // over 2 s and then removes itself.
            if (comboCount >= 2) {
                float ex = screen.ballShooter.getX(Align.center);
                float ey = screen.ballShooter.getY(Align.center);
                Group tb = new Group();
                Image icon = Utils.getImage("combo");
                icon.setPosition(0f,0f);
                tb.addActor(icon);
                NumberLabel num = new NumberLabel("le");
                num.setValue(comboCount);
                num.setPosition(icon.getRight() + 10, 15, Align.left);
                tb.addActor(num);
                tb.setSize(icon.getWidth() + 10 + num.getWidth(), icon.getHeight());
                tb.setPosition(ex, ey, Align.center);
                tb.setOrigin(Align.center);
                screen.addActor(tb);
                tb.setScale(0.5f);
                tb.addAction(Actions.sequence(Actions.parallel(Actions.moveToAligned(ex, ey + 100, Align.center, 2.0F), Actions.alpha(0.2f, 2.0F)), Actions.removeActor()));
            }
            if (comboCount == 2) doubleComboCount++;
            for (int i = 0; i < chain.size; i++) {
                RollBall ball = chain.get(i);
                if (!activateBall(ball)) scoreBall(ball, true);
            }
        // Plays the combo sound for the current count. Clearing slots 0 to 5 on the screen follows
        // each removal batch.
        SoundManager.getInstance().playSound("sound/combo" + comboCount + ".mp3");
            removeDoneBalls();
            checkEmpty();
        screen.removeBallsInSlot(0);
            screen.removeBallsInSlot(1);
            screen.removeBallsInSlot(2);
            screen.removeBallsInSlot(3);
            screen.removeBallsInSlot(4);
            screen.removeBallsInSlot(5);
            scoreStep = 0;
            // After removal, leftEdge holds the ball that followed the run and leftEdge − 1 the
            // ball before it. Example: colours R R B B B R lose the Bs. The gap count across R R |
            // R reaches 3, so the combo stays open. The right R is queued, pulled back, and then
            // removed as the second run in the cascade.
            if (leftEdge - 1 >= 0 && leftEdge < balls.size && balls.get(leftEdge - 1).getBallLevel() == balls.get(leftEdge).getBallLevel()) {
                // A cross-gap count below 3 ends the combo now; the ball is still queued, so a
                // later touch can still form a run.
                if (collectChain(leftEdge, false) < 3) endCombo();
                scheduleMatch(balls.get(leftEdge));
            } else endCombo();
        }
        return chain.size;
    }

    /**
     * Shows a bonus of 100 per run at the shooter when at least 2 runs were removed. It also
     * records the best count and resets the counters for the next cascade.
     */
    private void endCombo() {
        if (comboCount >= 2) {
            screen.spawnEffect(comboCount * 100, this.screen.ballShooter.getX(Align.center), this.screen.ballShooter.getY(Align.center));
        }
        if (comboCount > this.bestCombo) bestCombo = comboCount;
        comboCount = 0;
        scoreStep = 0;
    }
    /**
     * Zones from the layout file that cover the path. They set the draw order of balls and
     * markers, and type-2 ranges also make balls unhittable.
     */
    private Array<ZoneActor> barriers = new Array<ZoneActor>();

    // Cleanup after a shot hits: drop used balls, check for a clear, schedule matches across gaps
    private void refreshAfterRemoval() {
        // Clears slots 0 to 5 on the screen, as collectChain does after each removal.
        removeDoneBalls();
        checkEmpty();
        screen.removeBallsInSlot(0);
        screen.removeBallsInSlot(1);
        screen.removeBallsInSlot(2);
        screen.removeBallsInSlot(3);
        screen.removeBallsInSlot(4);
        screen.removeBallsInSlot(5);
        // After the hit balls are gone, each same-coloured pair with a gap over 28 queues the
        // farther ball so the gap closes.
        for (int j = 1; j < balls.size; j++) {
            if (j - 1 >= 0 && balls.get(j - 1).getBallLevel() == balls.get(j).getBallLevel()
                    && balls.get(j).getIndex() - balls.get(j - 1).getIndex() > 28) {
                scheduleMatch(balls.get(j));
            }
        }
        scoreStep = 0;
    }

    /**
     * Balls leave the list at once but stay on the stage for 0.1 s, so their removal can still be
     * seen.
     */
    private void removeDoneBalls() {
        Iterator<RollBall> it = balls.iterator();
        while (it.hasNext()) {
            RollBall b = it.next();
            if (b.isUsed()) {
                it.remove();
                b.addAction(Actions.delay(0.1F, Actions.removeActor()));
            }
        }
    }

    /**
     * The clear fires only when the chain is empty and no shots remain; input is switched off
     * first.
     */
    private void checkEmpty() {
        if (balls.size == 0 && !screen.hasShotsLeft()) {
            this.screen.inputEnabled = false;
            this.screen.onClearReady();
        }
    }

    /**
     * Marks the ball used so removeDoneBalls drops it, and starts the screen effect tied to its
     * type.
     */
    private boolean activateBall(RollBall ball) {
        ball.markUsed(true);
        RollBallType ballType = ball.getType();
        if (ballType == RollBallType.BACK) screen.startSlow();
        else if (ballType == RollBallType.STOP) screen.startCountdown();
        else if (ballType == RollBallType.SLOWLYSPEED) screen.startFade();
        else if (ballType == RollBallType.BOOM) screen.ballShooter.fireSpecial(ball.getX(Align.center), ball.getY(Align.center), RollBallType.BOOM);
        else if (ballType == RollBallType.CAIQIU) screen.ballShooter.fireSpecial(ball.getX(Align.center), ball.getY(Align.center), RollBallType.CAIQIU);
        else if (ballType == RollBallType.LASER) screen.ballShooter.fireSpecial(ball.getX(Align.center), ball.getY(Align.center), RollBallType.LASER);
        else if (ballType == RollBallType.ARROW) screen.ballShooter.fireSpecial(ball.getX(Align.center), ball.getY(Align.center), RollBallType.ARROW);
        // Any type other than NOMARL is worth a flat 100 and returns true, so callers skip
        // scoreBall for it.
        if (ballType != RollBallType.NOMARL) {
            screen.score += 100;
            screen.spawnEffect(100, ball.getX(Align.center), ball.getY(Align.center) + 54);
        }
        return ballType != RollBallType.NOMARL;
    }

    // Score: 10 × (scoreStep+1) × max(1,comboCount)
    // Spawns a burst effect at the ball when hasExplosion is set
    private void scoreBall(RollBall ball, boolean hasExplosion) {
        screen.score += (scoreStep + 1) * 10 * (comboCount == 0 ? 1 : comboCount);
        // A ball below index 0 still scores but shows no effect. Example: the third ball in a
        // removal during combo 2 scores (2+1)×10×2 = 60.
        if (ball.getIndex() >= 0) {
            int points = (scoreStep + 1) * 10 * (comboCount == 0 ? 1 : comboCount);
            screen.spawnEffect(points, ball.getX(Align.center), ball.getY(Align.center) + 54);
            if (hasExplosion) {
                BombEffect effect = new BombEffect(ball.getBallLevel());
                effect.setPosition(ball.getX(Align.center), ball.getY(Align.center), Align.center);
                screen.addActor(effect);
            }
        }
        // Each scored ball raises the step, so later balls in the same batch are worth more.
        scoreStep++;
    }

    public int getBestCombo() {
        return bestCombo;
    }

    /**
     * Counts cascades that reached a second removed run.
     */
    public int getDoubleComboCount() {
        return doubleComboCount;
    }
}
