// ════════════════════════════════════════════════════════════
//  Actor — Generic entity in the scene
// ════════════════════════════════════════════════════════════

public final class Actor {

    /** Player actor */
    public static Actor player;

    public static Actor partner;

    public Unit animator;

    /** Ticks to wait before the next update */
    public int delayTimer = 0;

    public int effectLevel = 0;

    public boolean dirty;

    public static boolean paused;

    public static byte alignment;

    public static byte tier;

    /** Lifetime limit of drifting effects */
    public static int cap = 200;

    // ── Position ─────────────────────────────────────────────

    public int posX;

    public int groundY;

    public int posY;

    // ── Animation ────────────────────────────────────────────

    public SpriteAnimation animation;

    /** The current animation has played through */
    public boolean actionDone;

    public boolean removed;

    public boolean blocked;

    public boolean hidden;

    public short age;

    public int level = 1;

    /** Duration of timed attack effects */
    public static int counter;

    // ── Chase ────────────────────────────────────────────────

    /** Moving toward targetX / targetY */
    public boolean chasing;

    /**
     * Index into GameCanvas.activeSprites held for the current action; -1 means no slot is held.
     */
    private short lastIndex = -1;

    /**
     * Animation passed to setAnimation on the first tick of a pursuit.
     */
    private byte chaseMode;

    /**
     * When set, flag 1 is raised as a pursuit starts. It is cleared on arrival.
     */
    private boolean arrived;

    /** Divisor of the chase step */
    public byte scale;

    private short targetX;

    private short targetY;

    public ObjectList buffs = new ObjectList();

    /** Owning actor */
    public Actor parent;

    public boolean counterAttack = false;

    public boolean blockedByTalk = false;

    public boolean inactive = false;

    public short cooldown;

    /**
     * Type 102 lasts frameLimit - 10 ticks plus the skill bonus.
     */
    public short frameLimit = 60;

    public static short blankIdA = -1;

    public static short blankIdB = -1;

    /** Facing direction */
    public byte facing = DEFAULT_DIR;

    public static byte DIR_DOWN = 1;

    public static byte DIR_RIGHT = 3;

    /** Entity type */
    public int type;

    public int tame = 68;

    public short health;

    public short attackTicks;

    /** Ticks spent in the current state */
    public short stateTicks;

    public short velX;

    public short velY;

    public short baseVelY;

    /**
     * Shared by reference with spawned projectiles. Index 18 is the team passed to setTeam.
     */
    public short[] stats = new short[38];

    public final void update() {
        // Flag 64 stops all updating except for type 136. busy3 stops every actor.
        if (!GameCanvas.busy3 && (!hasFlag(64) || type == 136)) {
            // With debugMode on, only an actor whose health equals currentFrame goes on.
            if (GameCanvas.debugMode && health != GameCanvas.currentFrame) {
                return;
            }
            // While confirmPending is set, only type 15 updates. Type 15 clears confirmPending and
            // exitRequested when its action finishes.
            if (GameCanvas.confirmPending && type != 15) {
                return;
            }
            // Pause while the delay timer runs
            if (delayTimer > 0) {
                // This returns before the shared stateTicks increment, so while the timer runs,
                // both the state clock and the animation hold still.
                delayTimer--;
                return;
            }

            // Only the player acts while an event is blocking
            if (GameCanvas.eventActive && type != 1) {
                // This skips the state switch and the stateTicks increment; only the animation
                // keeps playing.
                advanceAnimation();
                return;
            }

            // lastIndex points into GameCanvas.activeSprites. Once an action finishes outside a
            // chase, the held slot is stepped once and released. Setting -1 prevents a second
            // step.
            if (!chasing && actionDone && lastIndex != -1) {
                GameCanvas.activeSprites[lastIndex].skipStep();
                lastIndex = -1;
            }

            // Move toward the chase target
            if (chasing) {
                int displacementX = Math.abs(targetX - posX);
                int displacementY = Math.abs(targetY - posY);
                // Both displacements are absolute, so this test means exact arrival on both axes.
                if (displacementX <= 0 && displacementY <= 0) {
                    chasing = false;
                    arrived = false;
                    if (lastIndex != -1) {
                        GameCanvas.activeSprites[lastIndex].skipStep();
                        lastIndex = -1;
                    }
                } else {
                    // Set the chase animation on the first tick of pursuit
                    if (attackTicks == 0) {
                        setAnimation(chaseMode, true, true);
                        if (arrived) {
                            setFlag(1, true);
                        }
                        attackTicks = 1;
                    }
                    // A zero scale throws; the step is skipped then
                    int stepFactor = 0;
                    try {
                        // Each step covers 1/stepFactor of the remaining gap on both axes, using
                        // integer division. For example, if distance returns 50 and scale is 5,
                        // stepFactor is 10, and a 30-unit gap on X closes by 3.
                        stepFactor = Geometry.distance(displacementX, displacementY) / scale;
                    } catch (Exception ignored) {
                    }
                    // A stepFactor of 0 (distance below scale, or a zero scale) leaves the
                    // position unchanged this tick. An axis whose gap is smaller than stepFactor
                    // also moves 0.
                    if (stepFactor > 0) {
                        posX += (targetX - posX) / stepFactor;
                        posY += (targetY - posY) / stepFactor;
                        groundY = posY;
                    }
                }
                // Velocity is zeroed so that motion code later in the tick adds nothing on top of
                // the chase step.
                velX = 0;
                velY = 0;

                // This early exit skips the shared increment at the end of update, so stateTicks
                // is advanced here instead.
                if (hasFlag(8) || counterAttack) {
                    updateLinked();
                    stateTicks++;
                    advanceAnimation();
                    return;
                }
            }

            // Advance NPC state & animation
            if (type != 6 || stateTicks < 15) {
                advanceAnimation();
            }

            // Flag bit3 blocks state/AI update
            if (hasFlag(8)) {
                // Returning here leaves stateTicks unchanged. Any timer based on it waits while
                // flag 8 is set outside a chase.
                return;
            }

            updateStatus();

            switch (type) {

                case 2:
                    if (stateTicks > 100) {
                        resetToIdle();
                    }
                    break;

                case 6:
                    updateState();
                    break;

                case 7:
                case 118:
                case 119:
                case 120:
                case 121:
                case 122:
                case 123:
                case 124:
                case 125:
                case 126:
                case 127:
                case 137:
                    updateScripted();
                    break;

                case 8:
                    if (getAnimation() == 0) {
                        if (stateTicks > counter) {
                            resetToIdle();
                            break;
                        }
                        // Falling strikes that the camera follows
                        if (stateTicks == 11 || stateTicks == 18 || stateTicks == 24 || stateTicks == 29 || stateTicks == 36 || stateTicks == 41
                                || stateTicks == 48 || stateTicks == 53 || stateTicks == 58 || stateTicks == 62 || stateTicks == 66 || stateTicks == 70
                                || stateTicks == 74 || stateTicks == 78 || stateTicks == 82 || stateTicks == 86 || stateTicks == 90 || stateTicks == 94
                                || stateTicks == 98) {
                            Actor projectile = GameCanvas.spawnActor(133, 0, true, this, null);
                            projectile.setFlag(1, false);
                            // Assigning stats shares one array between the caster and every spawn,
                            // so a change through one of them is seen by all. stats[18] gives the
                            // team.
                            projectile.stats = stats;
                            projectile.attachTo(this, true);
                            projectile.setTeam(stats[18], false);
                            projectile.posX = posX;
                            // Y lies (stateTicks + 20) * 3 below groundY: tick 11 gives groundY +
                            // 93, and tick 98 gives groundY + 354.
                            projectile.posY = groundY + (stateTicks + 20) * 3;
                            projectile.groundY = projectile.posY;
                            GameCanvas.focusActor = projectile;
                            GameCanvas.setCameraX(GameCanvas.focusActor.posX, 0, 0, false);
                            GameCanvas.setCameraY(GameCanvas.focusActor.posY, 0, 0, false);
                            GameCanvas.collisionOn = true;
                            GameCanvas.updateCamera();
                        }
                        if (stateTicks == 31 || stateTicks == 38 || stateTicks == 44 || stateTicks == 49 || stateTicks == 56 || stateTicks == 61
                                || stateTicks == 68 || stateTicks == 73 || stateTicks == 78 || stateTicks == 82 || stateTicks == 86 || stateTicks == 90
                                || stateTicks == 94 || stateTicks == 98 || stateTicks == 102 || stateTicks == 106 || stateTicks == 110 || stateTicks == 114
                                || stateTicks == 118) {
                            Actor projectile = GameCanvas.spawnActor(8, 1, true, this, null);
                            projectile.setFlag(1, false);
                            projectile.stats = stats;
                            projectile.attachTo(this, true);
                            projectile.setTeam(stats[18], false);
                            // Horizontal offset: the first one centered, the others at random
                            if (stateTicks == 31) {
                                projectile.posX = posX;
                            } else {
                                projectile.posX = posX + GameCanvas.randomRange(-60, 60);
                            }
                            // Y is stateTicks * 3 from groundY. Tick 31 gives groundY + 93, the
                            // same depth as the first strike in the list above.
                            projectile.posY = groundY + stateTicks * 3;
                            projectile.groundY = projectile.posY;
                        }
                        break;
                    }
                    if (stateTicks == 4) {
                        GameCanvas.difficulty = 1;
                    }
                    if (actionDone) {
                        // A roll under 40 on 0..99 adds one type 2 actor, so this happens on about
                        // 40 in 100 finishes.
                        if (GameCanvas.randomRange(0, 99) < 40) {
                            Actor prog = GameCanvas.spawnActor(2, 1, true, this, null);
                            prog.setFlag(1, false);
                            prog.stats = stats;
                            prog.attachTo(this, true);
                            prog.setTeam(stats[18], false);
                            prog.posX = posX;
                            prog.posY = groundY;
                            prog.groundY = prog.posY;
                        }
                        resetToIdle();
                    }
                    break;

                case 9:
                    if (getAnimation() == 0) {
                        facing = DIR_DOWN;
                        if (stateTicks > counter) {
                            resetToIdle();
                            break;
                        }
                        // Column 1:
                        Actor proj = GameCanvas.spawnActor(9, 1, true, this, null);
                        proj.setFlag(1, false);
                        proj.stats = stats;
                        proj.attachTo(this, true);
                        proj.setTeam(stats[18], false);
                        // Columns are placed anywhere across X 0..480, not around this actor.
                        proj.posX = GameCanvas.randomRange(0, 480);
                        proj.posY = posY - 10;
                        proj.velX = (short) GameCanvas.randomRange(-2, 2);
                        proj.velY = (short) GameCanvas.randomRange(25, 20);
                        proj.baseVelY = proj.velY;

                        // Column 2:
                        Actor proj2 = GameCanvas.spawnActor(9, 1, true, this, null);
                        proj2.setFlag(1, false);
                        proj2.stats = stats;
                        proj2.attachTo(this, true);
                        proj2.setTeam(stats[18], false);
                        proj2.posX = GameCanvas.randomRange(0, 480);
                        proj2.posY = posY - 10;
                        proj2.velX = (short) GameCanvas.randomRange(-2, 2);
                        proj2.velY = (short) GameCanvas.randomRange(25, 80);
                        proj2.baseVelY = proj2.velY;

                        // Column 3:
                        Actor proj3 = GameCanvas.spawnActor(9, 1, true, this, null);
                        proj3.setFlag(1, false);
                        proj3.stats = stats;
                        proj3.attachTo(this, true);
                        proj3.setTeam(stats[18], false);
                        proj3.posX = GameCanvas.randomRange(0, 480);
                        proj3.posY = posY - 10;
                        proj3.velX = (short) GameCanvas.randomRange(-2, 2);
                        proj3.velY = (short) GameCanvas.randomRange(25, 80);
                        proj3.baseVelY = proj3.velY;
                        break;
                    }
                    if (getAnimation() == 1) { // movement
                        // The roll is drawn before the 50-tick limit is checked.
                        int roll = GameCanvas.randomRange(0, 99);
                        if (stateTicks > 50) {
                            resetToIdle();
                            break;
                        }
                        // A roll above 90, about 9 ticks in 100, stops movement and switches to
                        // animation 2, 3 or 4 with stateTicks restarted.
                        if (roll > 90) {
                            velX = 0;
                            velY = 0;
                            baseVelY = velY;
                            switch (GameCanvas.randomRange(0, 2)) {
                                case 0:
                                    changeAnimation(2, true);
                                    break;
                                case 1:
                                    changeAnimation(3, true);
                                    break;
                                case 2:
                                    changeAnimation(4, true);
                                    break;
                                default:
                                    break;
                            }
                            stateTicks = 0;
                            break;
                        }
                        posX += velX;
                        posY += velY;
                        groundY = posY;
                        break;
                    }
                    // Each of the three closing animations runs until stateTicks passes 100.
                    if ((getAnimation() == 2 || getAnimation() == 3 || getAnimation() == 4) && stateTicks > 100) {
                        resetToIdle();
                    }
                    break;

                case 10:
                    if (getAnimation() == 0) {
                        velX = 0;
                        // Velocity is set again on every tick of animation 0, so animation 1
                        // always starts at 8 per tick on Y with no X drift.
                        baseVelY = 8;
                        velY = baseVelY;
                        if (actionDone) {
                            changeAnimation(1, true);
                        }
                        break;
                    }
                    if (getAnimation() == 1) {
                        posX += velX;
                        posY += velY;
                        groundY = posY;
                        if (stateTicks > counter) {
                            resetToIdle();
                        }
                    }
                    break;

                case 11:
                    if (getAnimation() == 0) {
                        if (stateTicks > counter) {
                            resetToIdle();
                            break;
                        }
                        // Spawns come every third tick. The side alternates because multiples of 3
                        // alternate between even and odd: tick 0 spawns at posX - 20, tick 3 at
                        // posX + 20, tick 6 at posX - 20. Y advances 7 per tick, so tick 6 lands
                        // at groundY + 42.
                        if (stateTicks % 3 == 0) {
                            Actor proj = GameCanvas.spawnActor(11, 1, true, this, null);
                            proj.setFlag(1, false);
                            proj.stats = stats;
                            proj.attachTo(this, true);
                            proj.setTeam(stats[18], false);
                            proj.posX = stateTicks % 2 == 0 ? posX - 20 : posX + 20;
                            proj.posY = groundY + stateTicks * 7;
                            proj.groundY = proj.posY;
                        }
                        break;
                    }
                    if (actionDone) {
                        resetToIdle();
                    }
                    break;

                case 12:
                    if (getAnimation() == 0) {
                        if (stateTicks > counter) {
                            resetToIdle();
                            break;
                        }
                        // Three spawn rates overlap: type 55 on even ticks, type 95 on multiples
                        // of 3, and type 12 on multiples of 7. Tick 42 spawns all three. All land
                        // within ±120 on X and ±160 on Y.
                        if (stateTicks % 2 == 0) {
                            Actor projectile = GameCanvas.spawnActor(55, 0, true, this, null);
                            projectile.setFlag(1, false);
                            projectile.stats = stats;
                            projectile.attachTo(this, true);
                            projectile.setTeam(stats[18], false);
                            projectile.posX = posX + GameCanvas.randomRange(-120, 120);
                            projectile.groundY = groundY + GameCanvas.randomRange(-160, 160);
                            projectile.posY = projectile.groundY;
                        }
                        if (stateTicks % 3 == 0) {
                            Actor projectile = GameCanvas.spawnActor(95, 0, true, this, null);
                            projectile.setFlag(1, false);
                            projectile.stats = stats;
                            projectile.attachTo(this, true);
                            projectile.setTeam(stats[18], false);
                            projectile.posX = posX + GameCanvas.randomRange(-120, 120);
                            projectile.posY = groundY + GameCanvas.randomRange(-160, 160);
                            projectile.groundY = projectile.posY;
                        }
                        if (stateTicks % 7 == 0) {
                            Actor projectile = GameCanvas.spawnActor(12, 1, true, this, null);
                            projectile.setFlag(1, false);
                            projectile.stats = stats;
                            projectile.attachTo(this, true);
                            projectile.setTeam(stats[18], false);
                            projectile.posX = posX + GameCanvas.randomRange(-120, 120);
                            projectile.posY = groundY + GameCanvas.randomRange(-160, 160);
                            projectile.groundY = projectile.posY;
                        }
                        break;
                    }
                    if (actionDone) {
                        resetToIdle();
                    }
                    break;

                case 15:
                    if (actionDone) {
                        GameCanvas.confirmPending = false;
                        GameCanvas.exitRequested = false;
                        resetToIdle();
                    }
                    break;

                case 20:
                    // Stick to the parent while it stays active
                    posX = parent.posX;
                    posY = parent.posY;
                    groundY = parent.groundY;
                    if (parent.blockedByTalk && !parent.removed && !parent.hasFlag(4) && !GameCanvas.firstFrame) {
                        break;
                    }
                    resetToIdle();
                    break;

                case 22:
                    updateMotion();
                    break;

                case 23:
                    if (actionDone) {
                        if (lastIndex != -1) {
                            GameCanvas.activeSprites[lastIndex].skipStep();
                            lastIndex = -1;
                        }
                        resetToIdle();
                    }
                    break;

                case 50:
                    // Together with the next check, this ends the effect whenever firstFrame and
                    // (currentTile == 47) disagree. Neither check breaks, so the code below still
                    // runs on the tick the effect ends.
                    if (GameCanvas.firstFrame && GameCanvas.currentTile != 47) {
                        inactive = false;
                        resetToIdle();
                    }
                    if (!GameCanvas.firstFrame && GameCanvas.currentTile == 47) {
                        inactive = false;
                        resetToIdle();
                    }
                    if (parent.hasFlag(64)) {
                        inactive = false;
                        resetToIdle();
                    }
                    if (getAnimation() == 0) {
                        // The effect lasts only while the player's cooldown stays above zero.
                        if (player.cooldown <= 0) {
                            inactive = false;
                            resetToIdle();
                            break;
                        }
                        // Offsets are drawn on every tick but used only on every third.
                        int offsetX = GameCanvas.randomRange(-50, 50);
                        int offsetY = GameCanvas.randomRange(-50, 50);
                        // Damage delivery: every 3rd frame
                        if (stateTicks % 3 == 0) {
                            Actor projectile = createChild(animator, parent);
                            projectile.posX = player.posX + offsetX;
                            projectile.groundY = player.groundY + offsetY;
                            projectile.posY = projectile.groundY;
                        }
                        break;
                    }
                    if (stateTicks == 1) {
                        effectLevel = 1;
                        GameCanvas.startShake(2, 0, GameCanvas.partySize);
                        break;
                    }
                    if (actionDone) {
                        resetToIdle();
                    }
                    break;

                case 54:
                    // This check does not break, so the animation branch below still runs on the
                    // tick the effect ends.
                    if (GameCanvas.firstFrame || parent.hasFlag(64)) {
                        resetToIdle();
                    }
                    if (getAnimation() == 0) {
                        if (stateTicks > 150) {
                            resetToIdle();
                            break;
                        }
                        // Spawns on multiples of 15, up to tick 150.
                        if (stateTicks % 15 == 0) {
                            spawnVariantNear(0, 0, 20, 20, 54, 1, parent, true);
                        }
                        break;
                    }
                    if (actionDone) {
                        resetToIdle();
                    }
                    break;

                case 55:
                case 107:
                    if (stateTicks == 1) {
                        GameCanvas.startShake(4, 0, GameCanvas.partySize);
                    }
                    if (GameCanvas.firstFrame && GameCanvas.currentTile != 47) {
                        resetToIdle();
                    }
                    if (actionDone || parent.hasFlag(64)) {
                        resetToIdle();
                    }
                    break;

                case 69:
                    if (parent.hasFlag(64)) {
                        resetToIdle();
                    }
                    if (GameCanvas.firstFrame && GameCanvas.currentTile != 47) {
                        resetToIdle();
                    }
                    // When owned by the player, the actor is pinned one unit above the player's
                    // posY and ends with the player's cooldown.
                    if (parent == player) {
                        if (player.cooldown <= 0) {
                            resetToIdle();
                            break;
                        }
                        posX = player.posX;
                        posY = player.posY - 1;
                        groundY = posY;
                        break;
                    }
                    if (actionDone) {
                        resetToIdle();
                    }
                    break;

                case 70:
                    effectLevel = 1;
                    if (parent.hasFlag(64)) {
                        resetToIdle();
                    }
                    if (GameCanvas.firstFrame && GameCanvas.currentTile != 47) {
                        resetToIdle();
                    }
                    // buffs is emptied every third tick, so nothing stays in it longer than three
                    // ticks.
                    if (stateTicks % 3 == 0) {
                        buffs.clear();
                    }
                    // End once off screen
                    if (!GameCanvas.isOnScreen(posX, posY)) {
                        resetToIdle();
                        break;
                    }
                    posX += velX;
                    posY += velY;
                    groundY = posY;
                    break;

                case 76:
                    if (stateTicks == 47) {
                        GameCanvas.startShake(2, 1, GameCanvas.partySize);
                    }
                    if (actionDone || GameCanvas.firstFrame || parent.hasFlag(64)) {
                        resetToIdle();
                    }
                    break;

                case 82:
                    if (getAnimation() == 0) {
                        if (stateTicks > counter) {
                            resetToIdle();
                            break;
                        }
                        Actor projectile = GameCanvas.spawnActor(82, 1, true, this, null);
                        projectile.setFlag(1, false);
                        projectile.stats = stats;
                        projectile.attachTo(this, true);
                        projectile.setTeam(stats[18], false);
                        projectile.posX = posX + GameCanvas.randomRange(-80, 80);
                        projectile.posY = groundY + GameCanvas.randomRange(30, 150);
                        projectile.groundY = projectile.posY;
                        break;
                    }
                    if (actionDone) {
                        resetToIdle();
                    }
                    break;

                case 83:
                    if (getAnimation() == 0) {
                        if (stateTicks > 20) {
                            resetToIdle();
                            break;
                        }
                        // Pieces appear in pairs around the center, top to bottom
                        if (stateTicks == 1) {
                            // Ten pieces are placed three ticks apart, relative to posX and
                            // groundY. The order is: centre at -130, then pairs at ±65/-110,
                            // ±95/-60, ±95/-5 and ±65/+55, then centre at +60.
                            Actor projectile = GameCanvas.spawnActor(83, 1, true, this, null);
                            projectile.setFlag(1, false);
                            projectile.stats = stats;
                            projectile.attachTo(this, true);
                            projectile.setTeam(stats[18], false);
                            projectile.posX = posX;
                            projectile.posY = groundY - 130;
                            projectile.groundY = projectile.posY;
                            break;
                        }
                        if (stateTicks == 4) {
                            Actor left = GameCanvas.spawnActor(83, 1, true, this, null);
                            left.setFlag(1, false);
                            left.stats = stats;
                            left.attachTo(this, true);
                            left.setTeam(stats[18], false);
                            left.posX = posX - 65;
                            left.posY = groundY - 110;
                            left.groundY = left.posY;
                            Actor right = GameCanvas.spawnActor(83, 1, true, this, null);
                            right.setFlag(1, false);
                            right.stats = stats;
                            right.attachTo(this, true);
                            right.setTeam(stats[18], false);
                            right.posX = posX + 65;
                            right.posY = groundY - 110;
                            right.groundY = right.posY;
                            break;
                        }
                        if (stateTicks == 7) {
                            Actor left = GameCanvas.spawnActor(83, 1, true, this, null);
                            left.setFlag(1, false);
                            left.stats = stats;
                            left.attachTo(this, true);
                            left.setTeam(stats[18], false);
                            left.posX = posX - 95;
                            left.posY = groundY - 60;
                            left.groundY = left.posY;
                            Actor right = GameCanvas.spawnActor(83, 1, true, this, null);
                            right.setFlag(1, false);
                            right.stats = stats;
                            right.attachTo(this, true);
                            right.setTeam(stats[18], false);
                            right.posX = posX + 95;
                            right.posY = groundY - 60;
                            right.groundY = right.posY;
                            break;
                        }
                        if (stateTicks == 10) {
                            Actor left = GameCanvas.spawnActor(83, 1, true, this, null);
                            left.setFlag(1, false);
                            left.stats = stats;
                            left.attachTo(this, true);
                            left.setTeam(stats[18], false);
                            left.posX = posX - 95;
                            left.posY = groundY - 5;
                            left.groundY = left.posY;
                            Actor right = GameCanvas.spawnActor(83, 1, true, this, null);
                            right.setFlag(1, false);
                            right.stats = stats;
                            right.attachTo(this, true);
                            right.setTeam(stats[18], false);
                            right.posX = posX + 95;
                            right.posY = groundY - 5;
                            right.groundY = right.posY;
                            break;
                        }
                        if (stateTicks == 13) {
                            Actor left = GameCanvas.spawnActor(83, 1, true, this, null);
                            left.setFlag(1, false);
                            left.stats = stats;
                            left.attachTo(this, true);
                            left.setTeam(stats[18], false);
                            left.posX = posX - 65;
                            left.posY = groundY + 55;
                            left.groundY = left.posY;
                            Actor right = GameCanvas.spawnActor(83, 1, true, this, null);
                            right.setFlag(1, false);
                            right.stats = stats;
                            right.attachTo(this, true);
                            right.setTeam(stats[18], false);
                            right.posX = posX + 65;
                            right.posY = groundY + 55;
                            right.groundY = right.posY;
                            break;
                        }
                        if (stateTicks == 16) {
                            Actor projectile = GameCanvas.spawnActor(83, 1, true, this, null);
                            projectile.setFlag(1, false);
                            projectile.stats = stats;
                            projectile.attachTo(this, true);
                            projectile.setTeam(stats[18], false);
                            projectile.posX = posX;
                            projectile.posY = groundY + 60;
                            projectile.groundY = projectile.posY;
                        }
                        break;
                    }
                    if (getAnimation() == 1 && actionDone) {
                        changeAnimation(2, true);
                    }
                    // Animation 2 holds until currentTile is 47 outside the first frame.
                    if (getAnimation() == 2 && GameCanvas.currentTile == 47 && !GameCanvas.firstFrame) {
                        changeAnimation(3, true);
                    }
                    if (getAnimation() == 3 && actionDone) {
                        resetToIdle();
                    }
                    break;

                case 84:
                    // Moving only on even ticks halves the speed. cap (200 by default) limits the
                    // lifetime.
                    if (stateTicks % 2 == 0) {
                        posX += velX;
                        posY += velY;
                        groundY = posY;
                    }
                    if (stateTicks > cap) {
                        resetToIdle();
                    }
                    break;

                case 91:
                    if (stateTicks == 2) {
                        GameCanvas.startShake(3, 1, GameCanvas.partySize);
                    }
                    if (actionDone) {
                        resetToIdle();
                    }
                    break;

                case 92:
                    if (GameCanvas.firstFrame || parent.hasFlag(64)) {
                        resetToIdle();
                    }
                    if (getAnimation() == 0) {
                        if (actionDone) {
                            changeAnimation(1, true);
                            stateTicks = 0;
                        }
                        break;
                    }
                    if (getAnimation() == 1) {
                        // Animation 1 holds until more than 30 ticks have passed or buffs gains an
                        // entry. stateTicks was zeroed on entry, so the 30 ticks count from there.
                        if (stateTicks <= 30 && buffs.size == 0) {
                            break;
                        }
                        GameCanvas.startShake(2, 0, GameCanvas.partySize);
                        buffs.clear();
                        changeAnimation(2, true);
                        break;
                    }
                    if (getAnimation() == 2 && actionDone) {
                        resetToIdle();
                    }
                    break;

                case 93:
                    if (GameCanvas.firstFrame || parent.hasFlag(64)) {
                        resetToIdle();
                    }
                    if (getAnimation() == 0) {
                        effectLevel = 4;
                        if (actionDone) {
                            buffs.clear();
                            changeAnimation(1, true);
                            stateTicks = 0;
                        }
                        break;
                    }
                    if (getAnimation() == 1) {
                        // Both checks run. If buffs is non-empty on the tick the 60-tick limit
                        // passes, animation 2 is the one left set.
                        if (stateTicks > 60) {
                            changeAnimation(3, true);
                        }
                        if (buffs.size != 0) {
                            GameCanvas.startShake(6, 2, GameCanvas.partySize);
                            changeAnimation(2, true);
                        }
                        break;
                    }
                    if (getAnimation() == 2) {
                        buffs.clear();
                        if (actionDone) {
                            resetToIdle();
                        }
                        break;
                    }
                    // Animation 3 ends once stateTicks passes 20.
                    if (getAnimation() == 3 && stateTicks > 20) {
                        resetToIdle();
                    }
                    break;

                case 94:
                    if (GameCanvas.firstFrame || parent.hasFlag(64)) {
                        resetToIdle();
                    }
                    if (getAnimation() == 0) {
                        if (stateTicks > 15) {
                            resetToIdle();
                            break;
                        }
                        // Spawns around the parent's position on multiples of 4, while stateTicks
                        // is at most 15.
                        if (stateTicks % 4 == 0) {
                            spawnVariantNear(parent.posX, parent.posY, 100, 100, 94, 1, parent, false);
                        }
                        break;
                    }
                    if (actionDone) {
                        resetToIdle();
                    }
                    break;

                case 95:
                    if (stateTicks == 12) {
                        GameCanvas.startShake(4, 1, GameCanvas.partySize);
                    }
                    if (GameCanvas.firstFrame && GameCanvas.currentTile != 47) {
                        resetToIdle();
                    }
                    if (actionDone || parent.hasFlag(64)) {
                        resetToIdle();
                    }
                    break;

                case 96:
                    if (GameCanvas.firstFrame || parent.hasFlag(64)) {
                        resetToIdle();
                    }
                    if (getAnimation() == 0) {
                        int index = 0;
                        // Sides in turn, starting from the parent's facing
                        int[] sideOrder = {0, 3, 1, 2, 0, 3, 1, 2};
                        // Facings 0, 1, 2 and 3 map to start indexes 0, 2, 3 and 1. Any other
                        // facing keeps 0. The table lists its four sides twice, so index + 3 is at
                        // most 6 and stays inside its eight entries. Example: facing 1 starts at
                        // index 2 and gives sides 1, 2, 0, 3 over ticks 1 to 4.
                        switch (parent.facing) {
                            case 0:
                                index = 0;
                                break;
                            case 1:
                                index = 2;
                                break;
                            case 2:
                                index = 3;
                                break;
                            case 3:
                                index = 1;
                                break;
                            default:
                                break;
                        }
                        if (stateTicks > 5) {
                            resetToIdle();
                            break;
                        }
                        if (stateTicks == 1) {
                            int side = sideOrder[index];
                            // The last argument falls 10, 8, 6, 4 over the four ticks.
                            spawnPair(parent, side, 10);
                            break;
                        }
                        if (stateTicks == 2) {
                            int side = sideOrder[index + 1];
                            spawnPair(parent, side, 8);
                            break;
                        }
                        if (stateTicks == 3) {
                            int side = sideOrder[index + 2];
                            spawnPair(parent, side, 6);
                            break;
                        }
                        if (stateTicks == 4) {
                            int side = sideOrder[index + 3];
                            spawnPair(parent, side, 4);
                        }
                        break;
                    }
                    effectLevel = 1;
                    // In flight, buffs is emptied every 10 ticks. The flight ends off screen or
                    // after 150 ticks.
                    if (stateTicks % 10 == 0) {
                        buffs.clear();
                    }
                    if (GameCanvas.isOnScreen(posX, posY) && stateTicks <= 150) {
                        posX += velX;
                        posY += velY;
                        groundY = posY;
                        break;
                    }
                    resetToIdle();
                    break;

                case 101:
                    if (!actionDone && !GameCanvas.firstFrame) {
                        posX += velX;
                        posY += velY;
                        groundY = posY;
                        break;
                    }
                    resetToIdle();
                    break;

                case 102:
                    buffs.clear();
                    // Lifetime is frameLimit - 10 + SkillState.bonusSpeed[3]. With the default
                    // frameLimit of 60 and a bonus of 0, that is 50 ticks. The shake started on
                    // tick 1 gets the same length.
                    if (stateTicks > frameLimit - 10 + SkillState.bonusSpeed[3]) {
                        resetToIdle();
                    }
                    if (GameCanvas.firstFrame && GameCanvas.currentTile != 47) {
                        resetToIdle();
                    }
                    if (getAnimation() == 0) {
                        if (stateTicks == 1) {
                            // partySize is a shared GameCanvas value. Setting it to 7 here also
                            // changes what later startShake calls from other cases pass.
                            GameCanvas.partySize = 7;
                            GameCanvas.startShake(frameLimit - 10 + SkillState.bonusSpeed[3], 2, GameCanvas.partySize);
                        }
                        if (stateTicks % 5 == 0) {
                            spawnNear(0, 0, 120, 160, 55, parent, true);
                            spawnNear(0, 0, 120, 160, 95, parent, true);
                        }
                        if (actionDone) {
                            changeAnimation(1, true);
                        }
                        break;
                    }
                    if (getAnimation() == 1) {
                        // In this phase, even ticks add two type 55s, multiples of 3 add two type
                        // 95s, and multiples of 10 add one of each in a tighter 90 by 60 area.
                        // Tick 30 hits all three rates.
                        if (stateTicks % 2 == 0) {
                            spawnNear(0, 0, 120, 160, 55, parent, true);
                            spawnNear(0, 0, 120, 160, 55, parent, true);
                        }
                        if (stateTicks % 3 == 0) {
                            spawnNear(0, 0, 120, 160, 95, parent, true);
                            spawnNear(0, 0, 120, 160, 95, parent, true);
                        }
                        if (stateTicks % 10 == 0) {
                            spawnNear(0, 0, 90, 60, 55, parent, true);
                            spawnNear(0, 0, 90, 60, 95, parent, true);
                        }
                    }
                    break;

                case 103:
                case 104:
                case 105:
                case 106:
                    if (parent.hasFlag(64)) {
                        resetToIdle();
                    }
                    // Faster projectiles live shorter; stop on the first hit
                    if (stateTicks <= 200 / (velX / 2 > 0 ? velX / 2 : 1) && buffs.size == 0) {
                        posX += velX;
                        posY += velY;
                        groundY = posY;
                        break;
                    }
                    resetToIdle();
                    break;

                case 108:
                    if (getAnimation() == 0) {
                        if (stateTicks > 70) {
                            resetToIdle();
                            break;
                        }
                        // A 68-tick shake starts on tick 1.
                        if (stateTicks == 1) {
                            GameCanvas.startShake(68, 0, GameCanvas.partySize);
                        }
                        // Three spawns per tick over the 70-tick phase, about 210 in all.
                        spawnVariantNear(0, 0, 360, 360, 108, 1, parent, true);
                        spawnVariantNear(0, 0, 360, 360, 108, 1, parent, true);
                        spawnVariantNear(0, 0, 360, 360, 108, 1, parent, true);
                        break;
                    }
                    if (actionDone) {
                        resetToIdle();
                    }
                    break;

                case 128:
                    updateIdle();
                    break;

                case 129:
                    updateAttack();
                    break;

                case 132:
                    if (actionDone) {
                        setFlag(80, true);
                    }
                    break;

                case 133:
                    // Shake sideways with the camera locked on this actor
                    if (stateTicks == 22) {
                        posX -= 60;
                        GameCanvas.focusActor = this;
                        GameCanvas.setCameraX(GameCanvas.focusActor.posX, 0, 0, true);
                        GameCanvas.setCameraY(GameCanvas.focusActor.posY, 0, 0, true);
                        GameCanvas.collisionOn = true;
                        GameCanvas.updateCamera();
                    } else if (stateTicks == 23) {
                        posX += 120;
                        GameCanvas.focusActor = this;
                        GameCanvas.setCameraX(GameCanvas.focusActor.posX, 0, 0, true);
                        GameCanvas.setCameraY(GameCanvas.focusActor.posY, 0, 0, true);
                        GameCanvas.collisionOn = true;
                        GameCanvas.updateCamera();
                    } else if (stateTicks == 24) {
                        posX -= 88;
                        GameCanvas.focusActor = this;
                        GameCanvas.setCameraX(GameCanvas.focusActor.posX, 0, 0, true);
                        GameCanvas.setCameraY(GameCanvas.focusActor.posY, 0, 0, true);
                        GameCanvas.collisionOn = true;
                        GameCanvas.updateCamera();
                    } else if (stateTicks == 25) {
                        posX += 56;
                        GameCanvas.focusActor = this;
                        GameCanvas.setCameraX(GameCanvas.focusActor.posX, 0, 0, true);
                        GameCanvas.setCameraY(GameCanvas.focusActor.posY, 0, 0, true);
                        GameCanvas.collisionOn = true;
                        GameCanvas.updateCamera();
                    } else if (stateTicks == 26) {
                        posX -= 43;
                        GameCanvas.focusActor = this;
                        GameCanvas.setCameraX(GameCanvas.focusActor.posX, 0, 0, true);
                        GameCanvas.setCameraY(GameCanvas.focusActor.posY, 0, 0, true);
                        GameCanvas.collisionOn = true;
                        GameCanvas.updateCamera();
                    } else if (stateTicks == 27) {
                        posX += 30;
                        GameCanvas.focusActor = this;
                        GameCanvas.setCameraX(GameCanvas.focusActor.posX, 0, 0, true);
                        GameCanvas.setCameraY(GameCanvas.focusActor.posY, 0, 0, true);
                        GameCanvas.collisionOn = true;
                        GameCanvas.updateCamera();
                    } else if (stateTicks == 28) {
                        posX -= 21;
                        GameCanvas.focusActor = this;
                        GameCanvas.setCameraX(GameCanvas.focusActor.posX, 0, 0, true);
                        GameCanvas.setCameraY(GameCanvas.focusActor.posY, 0, 0, true);
                        GameCanvas.collisionOn = true;
                        GameCanvas.updateCamera();
                    } else if (stateTicks == 29) {
                        posX += 12;
                        GameCanvas.focusActor = this;
                        GameCanvas.setCameraX(GameCanvas.focusActor.posX, 0, 0, true);
                        GameCanvas.setCameraY(GameCanvas.focusActor.posY, 0, 0, true);
                        GameCanvas.collisionOn = true;
                        GameCanvas.updateCamera();
                    } else if (stateTicks == 30) {
                        // This last step moves the actor without moving the camera, so the view
                        // stays where tick 29 put it.
                        posX -= 6;
                    }

                    // Y returns to groundY on every tick.
                    posY = groundY;
                    if (stateTicks > 100) {
                        resetToIdle();
                    }
                    break;

                case 136:
                    // Type 136 is the only type that keeps updating with flag 64 set. Once
                    // animation 1 has played, it loops back to animation 0.
                    if (getAnimation() != 0) {
                        if (getAnimation() == 1 && actionDone) {
                            changeAnimation(0, true);
                        }
                    }
                    break;

                default:
                    // Types without their own case move only when their animation has flag bit 4
                    // set.
                    if ((animation.flags & 4) != 0) {
                        updateMotion();
                    }
                    break;
            }

            // This runs once per tick after the switch, so each case sees the value from before
            // this tick's increment. A case that sets stateTicks to 0 reads 1 on the next tick.
            stateTicks++;
        }
    }
}
