/*
 * Models every map entity (hero, enemies, projectiles, effects, drops and scripted characters) in
 * one Actor class. update() is the per-tick entry: it handles freezes, script chases and
 * animation, applies the queued state and scans for hits, then dispatches by type to updatePlayer,
 * updateEnemy or inline effect logic. setState, queueAction and applyActions only queue a state;
 * applyQueuedState applies it from the action, combo and skill byte tables. A struck actor stores
 * its attacker in target and deals the damage itself on its next update through attackTarget and
 * computeDamage. Script rows run in runScript, parked by scriptWaiting and resumed by stepScript
 * or skipStep.
 */
import java.io.DataInputStream;
import java.util.Stack;
import javax.microedition.lcdui.Graphics;

public final class Actor {
    /**
     * The hero actor, shared by every Actor. initPlayer assigns it, and the AI, spawn placement,
     * damage messages, hit scanning and many script opcodes compare against it by reference, so it
     * must be set before any of those run.
     */
    public static Actor player;
    /**
     * The single prompt actor shown beside a scripted actor while the hero stands in its box.
     * updateScript creates it only while it is null, and clears it only from the actor that is its
     * leader, so only one prompt exists at a time.
     */
    public static Actor talkPrompt;
    /**
     * When non-null, computeDamage takes its base from this skill's amount and the leader's stats,
     * isFighter returns false, and init applies the level already in stats[18] instead of the
     * patrol data. State 0 of the player clears it.
     */
    public Unit currentSkill;
    /**
     * Ticks to wait before the next update.
     */
    public int freezeTicks = 0;
    /**
     * Freeze length this actor imposes on what it hits: updateEnemy copies it into the victim's
     * freezeTicks and raises this actor's own freezeTicks to at least the same. setState,
     * queueAction, applyActions and resetAction all reset it to 0, so it must be set after the
     * action change that should carry it.
     */
    public int hitFreeze = 0;
    /**
     * Marks the entry of GameCanvas.effectActors struck most recently; scanForTargets clears it on
     * all other entries whenever it sets it on one.
     */
    public boolean lastHit;
    /**
     * Ticks left to show the HP bar. updateEnemy sets 127, the byte maximum, on a hit and
     * throughout states 4 and 5, and counts it down otherwise; paint draws the bar only while it
     * is positive.
     */
    public byte hpBarTicks;
    /**
     * When set, opcode 89 places its drifting spawn 200 below the hero's y instead of 200 below
     * this actor's y.
     */
    public static boolean paused;
    /**
     * Lower bound of the speed roll for opcode 89 spawns; opcode 89 writes both bounds from
     * script[7] and script[8] before rolling.
     */
    public static byte driftSpeedMin;
    /**
     * Upper bound of that roll; the rolled speed is negated into moveX, so drifts move left.
     */
    public static byte driftSpeedMax;
    /**
     * Lifetime limit of drifting effects.
     */
    public static int driftLifetime = 200;
    /**
     * Horizontal world position, compared directly with the camera in paint and clamped to
     * 10..mapWidth-10 by updatePhysics.
     */
    public int x;
    /**
     * The ground line used for depth, collision boxes and range checks. y can be lifted off it by
     * moveZ, and updatePhysics lands y back on groundY when falling; paint draws a shadow at
     * groundY whenever the two differ.
     */
    public int groundY;
    /**
     * Drawn height. Hit and hurt boxes are offset from y, while computeHitBox and the AI use
     * groundY, so an airborne actor can strike and be struck away from its footing.
     */
    public int y;
    /**
     * The shared animation loaded for this type; its flags bit 4 marks fighters and the side used
     * by scanForTargets, bit 8 lets the actor be hit.
     */
    public SpriteAnimation animation;
    /**
     * When not -1, drawFrame draws this frame index instead of animState[0]; setAnimation and
     * respawn reset it to -1.
     */
    private byte lastAction = -1;
    /**
     * Animation cursors: [0] is the frame id returned by getStepFrame, [1] the current animation,
     * [2] the step index, and [3] is zeroed with [2] on every restart. advanceFrame on the
     * animation updates the array in place.
     */
    public int[] animState = new int[4];
    /**
     * The current animation has played through.
     */
    public boolean animationDone;
    /**
     * Sheet indices copied from the animation by loadFrames; paint picks the digit image for type
     * 129 through frameIds[getAnimation()].
     */
    public short[] frameIds;
    /**
     * While true, collides and containsPoint report nothing for this actor; reset and respawn
     * clear it.
     */
    private boolean removed;
    /**
     * paint skips the actor while set. A dead enemy sets it when its final animation ends, and
     * respawn clears it.
     */
    public boolean hidden;
    /**
     * Passed to advanceFrame as the loop flag. applyQueuedState sets it from column 1 of the
     * state's action row, setAnimation from its loop argument.
     */
    private boolean loopAnimation = true;
    /**
     * Set by scanForTargets when this actor is struck, together with target naming the attacker;
     * the next updatePlayer or updateEnemy applies the damage and clears it.
     */
    public boolean hit;
    /**
     * Read when damage is applied: if set, the victim enters state 5 instead of state 4 and the
     * flag is cleared.
     */
    public boolean knockback;
    /**
     * Knockback length, in fifths of a tick count: state 5 lasts while stateTicks stays at or
     * below knockbackTime / 5, so 50 gives ten ticks. The counter-attack sets 50.
     */
    public short knockbackTime;
    /**
     * Number of spawnDrop calls made when this enemy's death animation ends. init resets it to 1
     * and sets 2 for the grunt types.
     */
    public int dropCount = 1;
    /**
     * Set by setAnimation so the following advanceAnimation call shows frame 0 for one tick
     * instead of stepping.
     */
    public boolean holdFrame;
    /**
     * Keeps stats[2] at stats[4] every tick; opcodes 71 and 72 switch it on and off.
     */
    public boolean godMode;
    /**
     * Written only by opcode 75; it is a separate field from GameCanvas.focusActor, which the
     * camera code uses.
     */
    public static Actor focusActor;
    /**
     * Duration of timed attack effects.
     */
    public static int effectLifetime;
    /**
     * Moving toward targetX / targetY.
     */
    public boolean chasing;
    /**
     * Index into GameCanvas.activeSprites of an actor whose script is parked on this one; when
     * this actor's chase or marker animation ends, skipStep is called on that actor once and the
     * index returns to -1.
     */
    private short waitingActorIndex = -1;
    /**
     * Animation played on the first tick of a script chase; opcodes 27 and 28 set it.
     */
    private byte chaseAnimation;
    /**
     * Makes the first chase tick set flag 1 so the chase animation is mirrored; cleared when the
     * chase arrives.
     */
    private boolean chaseFacesLeft;
    /**
     * Divisor of the chase step.
     */
    public byte stepDivisor;
    /**
     * Destination for script chases and for the AI's moveTowardTarget. Being short, opcode 28
     * truncates the current x and y into it.
     */
    private short targetX;
    private short targetY;
    /**
     * Actors this one has already struck during its current action. A victim's scan stops when it
     * finds itself here, so each action hits each actor once; applyQueuedState and several effect
     * types clear it to allow another hit.
     */
    public ObjectList actorsHit = new ObjectList();
    /**
     * Owning actor.
     */
    public Actor leader;
    /**
     * For a struck actor, the attacker recorded by scanForTargets. It is passed to attackTarget as
     * the damage source and to faceOpposite, then cleared.
     */
    public Actor target;
    /**
     * Blocks player input, enemy AI and script triggering. While it is set on a target,
     * attackTarget deals no damage to it. resetToIdle and several opcodes clear it.
     */
    public boolean inputLocked = false;
    /**
     * Also blocks input and AI; opcode 25 clears it when switching on flag bit 4. A type 20
     * follower stays attached only while its leader has it set.
     */
    public boolean blockedByTalk = false;
    /**
     * True while this caster's support actor (type 50) exists; startCooldown sets it and the
     * support clears it on its leader when it ends.
     */
    public boolean hasSupport = false;
    /**
     * Ticks the player's support and pinned splash stay active; updatePlayer counts it down except
     * on map 47, and types 50 and 69 end when it reaches 0.
     */
    public short supportCooldown;
    /**
     * Type 102 lasts skillDuration - 10 ticks plus the skill bonus.
     */
    public short skillDuration = 60;
    /**
     * Buff timer: -1 is idle, a positive value counts down one per player tick, and 0 triggers the
     * removal once before dropping to -1.
     */
    public static short tranquilLightTimer = -1;
    /**
     * Same convention as tranquilLightTimer; useSkill sets 450 on each cast.
     */
    public static short freedomLightTimer = -1;
    /**
     * Same convention, started at 225 plus bonusSpeed[6]. While it is at 0 or above, combo row 3
     * clears actorsHit every tick.
     */
    public static short flowSlashTimer = -1;
    /**
     * Facing direction. The spawn methods read it as 0 up, 1 down, 2 right, 3 left, as their
     * case labels mark.
     */
    public byte direction = DIR_UP;
    /** 移动方向 */
    public static byte DIR_UP = 0;
    public static byte DIR_DOWN = 1;
    public static byte DIR_RIGHT = 2;
    public static byte DIR_LEFT = 3;
    /**
     * Entity type.
     */
    public int type;
    /**
     * Bit set: 1 mirrors the sprite, 4 marks defeat, 8 stops state and AI updates, 32 makes a dead
     * enemy stay idle instead of respawning, 64 stops update for all but type 136, and 0x100
     * tracks the actor and raises fighter stats. Changes to 0x10 or 0x40 through setFlag notify
     * GameCanvas. The default 68 is bits 4 and 64.
     */
    public int flags = 68;
    /**
     * scanForTargets ignores hits while it is above 0, and it counts down one per tick; respawn
     * zeros it.
     */
    public byte hitCooldown;
    /**
     * Respawn point. respawn restores all three fields, the retreat walks back to spawnX and
     * spawnGroundY, and isVisibleTo measures the hero's distance from here.
     */
    public short spawnX;
    public short spawnY;
    public short spawnGroundY;
    /**
     * Slot number. load uses it to index GameCanvas.actorBounds in groups of four, scripts match
     * it against scriptOwnerIds and use it as an activeSprites index, and reset treats
     * 0..fixedActorCount-1 as fixed actors.
     */
    public short index;
    /**
     * Bits ORed in or assigned from the direction constants by the spawn methods, syncWithOwner
     * and spawnHitEffect; setAction tests it against DIR_UP to negate moveY.
     */
    public int value;
    /**
     * Read from the level byte in load, where 10 keeps the default of 1.
     */
    public byte level = 1;
    /**
     * 0 until the chase animation has been set on the first pursuit tick; applyQueuedState and
     * resetAiState zero it so the next chase sets the animation again.
     */
    public short chaseStarted;
    /**
     * Ticks spent in the current state.
     */
    public short stateTicks;
    /**
     * Row in comboTable for state 2 or in skillTable for state 3. The player advances it through
     * its combo while the combo window is open; enemies cycle it after every completed attack.
     */
    public byte skillSlot;
    /**
     * Set when a skill key starts a cast; while true, a finished state 2 does not advance the
     * combo row.
     */
    public boolean usingSkill = false;
    /**
     * Patrol data read by load, pointCount shorts long; init uses the first entry as a fighter's
     * level, with 0 meaning level 1, so it must hold at least one entry for a fighter.
     */
    private short[] patrolPoints;
    /**
     * Scratch box reused by getFrameBoundsA for every call on this actor.
     */
    private short[] hitBounds = new short[4];
    /**
     * Scratch box reused by getFrameBoundsB for every call on this actor.
     */
    private short[] hurtBounds = new short[4];
    /**
     * Box relative to x and groundY, copied from GameCanvas.actorBounds at load; computeHitBox
     * adds the position. Drops get {-20, -20, 20, 20}.
     */
    public short[] bounds = new short[4];
    /**
     * World-space box written by computeHitBox; reset's loop over bounds.length also zeroes it, so
     * both arrays must keep four entries.
     */
    public short[] worldBounds = new short[4];
    /**
     * Horizontal velocity added to x each tick by updatePhysics after pushX is folded in;
     * setAction fills it from the animation's action parameters.
     */
    public short moveX;
    /**
     * Velocity along the ground line; updatePhysics adds it to groundY and also to y so a lifted
     * actor moves with the ground.
     */
    public short moveY;
    /**
     * Vertical offset velocity: each tick pushY is added to it and it is added to y only, lifting
     * or dropping the sprite against its ground line.
     */
    public short moveZ;
    /**
     * Added into moveX every tick, so it acts as horizontal acceleration.
     */
    public short pushX;
    /**
     * Added into moveZ every tick; drops use 3 here as gravity.
     */
    public short pushY;
    /**
     * Only enters the look-ahead nextY used for bounds and tile checks; it is not added to groundY
     * itself.
     */
    public short pushZ;
    /**
     * Rows of three bytes per state: [0] the animation (a negative value keeps the state queued),
     * [1] 1 to loop, [2] the number of combo rows, used as skillSlot's wrap limit.
     */
    public byte[] actionTable;
    /**
     * Rows of five bytes per combo slot: [0] the animation, [1] the tick that triggers a shake and
     * its first parameter, [2] the second shake parameter or -1 for none, [4] the reach in units
     * of 10 pixels.
     */
    public byte[] comboTable;
    /**
     * Rows of three bytes per skill slot: [0] the animation, [1] the skill type (also used as an
     * index into skills), [2] the reach in units of 10 pixels.
     */
    public byte[] skillTable;
    /**
     * Current action state, changed only by applyQueuedState (and directly by load, init, reset
     * and the drop code). For fighters and the hero: 0 idle, 1 moving, 2 combo attack, 3 skill, 4
     * hit reaction, 5 knockback, 6 after defeat until its animation ends, 7 after that, and 8
     * waiting to respawn.
     */
    public byte state;
    /**
     * Counts player ticks toward the next mana gain; reset to 0 after each gain.
     */
    public int regenTicks = 0;
    /**
     * Set by opcode 48 kind 2. While set and the hero's level is below maxLevel, every player tick
     * adds 200 experience.
     */
    public static boolean expBoost = false;
    /**
     * Upper level for expBoost; opcode 48 kind 2 sets it, capped at 99.
     */
    public static int maxLevel = 99;
    public static int skillTargetX;
    public static int skillTargetY;
    /**
     * Nine rows of three, one per state 0 to 8, in the layout actionEntry reads; row 2's third
     * byte is the number of rows in PLAYER_COMBOS.
     */
    public static byte[] playerActions = {0, 1, -1, 3, 1, -1, 6, 1, 4, 24, 1, 7, 18, 1, -1, 18, 1, -1, 21, 1, -1, 21, 1, -1, 21, 1,
            -1};
    /**
     * Four five-byte rows, matching the limit in playerActions, so combo slots 0 to 3 exist.
     */
    public static final byte[] PLAYER_COMBOS = {6, -1, -1, -1, 4, 9, -1, -1, -1, 4, 12, 4, 0, 8, 4, 15, -1, -1, -1, 4};
    /**
     * Seven three-byte rows; the skill keys use rows 0 to 3 and quick-slot skills use the row
     * given by the Unit's slot.
     */
    public static final byte[] PLAYER_SKILLS = {24, 0, 10, 27, 1, 10, 30, 2, 10, 33, 3, 10, 33, 4, 10, 33, 5, 10, 33, 6, 10};
    public static byte[] gruntActions;
    public static final byte[] GRUNT_COMBOS;
    public static byte[] archerActions;
    public static byte[] archerAltActions;
    public static final byte[] ARCHER_COMBOS;
    public static byte[] bossActions;
    public static byte[] bossAltActions;
    public static final byte[] BOSS_COMBOS;
    public boolean dashing;
    /**
     * Initialised while state is still 0, so this starts at 0: fields initialize in order, and a
     * new actor starts with state 0 queued.
     */
    public byte queuedState = state;
    /**
     * Passed to resetAction as its restart flag when a queued state is applied; setState and
     * applyActions always set true, queueAction takes it from the caller.
     */
    public boolean canMove;
    /**
     * Set when a combo attack rolls a crit and cleared for the hero's combo row 3.
     */
    public boolean canAttack;
    /**
     * Rolled on entering state 2; computeDamage adds a third and clears it on the next
     * basic-attack damage.
     */
    public boolean criticalHit;
    /**
     * Rolled on entering state 3 for actors with a currentSkill; computeDamage's skill branch adds
     * a third and clears it.
     */
    public boolean skillCriticalHit;
    /**
     * Which axis moveTowardTarget moves on this call; it flips when the chosen axis's step rounds
     * to 0, and patrol flips it at random.
     */
    public boolean moveAlongX = false;
    /**
     * -1 when no attack has been chosen; otherwise the state to enter, 2 for a combo or 3 for a
     * skill, set by setAttackState and passed to applyActions by setStrikeState.
     */
    public byte aiAttackState = -1;
    /**
     * AI phase used by updateAi: 0 idle scan, 1 wait, 2 attack chosen, 3 striking, 4 patrol, 5
     * retreat, 6 move toward the hero.
     */
    public byte aiState;
    /**
     * stats[2] is checked against stats[4] for hp-restoring items, and stats[3] against stats[5]
     * for mp-restoring items. Opcode 48 caps stats[2] by stats[4] and stats[3] by stats[5].
     * Holds 38 slots, indexed 0 to 37, each in the range -32768 to 32767. setTypeStats writes
     * index 37, so a shorter array would throw ArrayIndexOutOfBoundsException there. Every spawn
     * method passes index 18, the level, to applyLevel.
     */
    public short[] stats = new short[38];
    /**
     * While false, applyLevel also recomputes GameCanvas.nextLevelExp for the hero; the callers
     * lower it only around a single applyLevel call.
     */
    public boolean keepNextLevelExp = true;
    /**
     * Position of this actor's path in GameCanvas.scripts, or -1. init looks it up by matching
     * index in scriptOwnerIds.
     */
    public int scriptIndex = -1;
    /**
     * Row of the current path that updateScript runs next.
     */
    public int scriptRow = -1;
    /**
     * True while a path is active; updateScript runs the current row on every call while it stays
     * set.
     */
    public boolean scriptRunning = false;
    /**
     * Parks the path: runScript returns at once while it is set, and stepScript or skipStep clear
     * it.
     */
    public boolean scriptWaiting;
    /**
     * Holds {scriptIndex, scriptRow + 1} pairs pushed before a nested script starts.
     */
    public Stack scriptStack = new Stack<>();
    /**
     * Call counter shared by opcodes 0 and 68 and zeroed when either finishes.
     */
    public short waitCounter;
    /**
     * Latches once a hit-box trigger starts a path, so the trigger does not fire on every update.
     */
    public boolean triggerFired;
    /**
     * When set on an attacker, its victims are not added to its actorsHit, so it can strike the
     * same actor again in the same action.
     */
    public boolean onPath = false;
    /**
     * Pairs of value and weight, with the last pair holding the gold range; init copies it from
     * GameCanvas.dropTables by type.
     */
    public short[] dropTable;
    /**
     * Effects this actor carries and passes to its victims through applyHitEffects; hasEffect
     * looks up buffs here.
     */
    public Effect[] skillEffects;//状态效果
    /**
     * Effects applied to this actor by attackers; updateEffects drops each one once it is no
     * longer active, and hasEffect looks up debuffs here.
     */
    public Effect[] activeEffects;
    /**
     * Saved and restored with the other hero data; initPlayer stops and resets each follower on a
     * fresh start.
     */
    public ObjectList followers;
    /**
     * Skills in type order; skillEntry column 1 is used both as a list index and as a type, which
     * only agree while that order holds.
     */
    public ObjectList skills;
    /** 装备槽 */
    public ItemInstance[] equipment = new ItemInstance[6];
    /**
     * The bag; addItem creates it on first use, and indexOfItem assumes it already exists.
     */
    public ObjectList inventory;
    /**
     * Number of spark lines, rolled between 4 and 6 by initLines.
     */
    private int trailLineCount;//拖尾
    /**
     * Twelve shorts per spark line: angle, length, width, start x and y, end x and y, three colour
     * values, growth speed and spread axis.
     */
    private short[][] trailLines;
    /**
     * Lifetime of the spark effect in ticks; initLines sets 15 and updateLines counts it down.
     */
    private int trailTicks;

    static {
        // Runs once when the class loads and fills the enemy action and combo tables.
        byte[] defaultActions = {0, 1, -1, 0, 1, -1, 0, 1, 0, 0, 1, 0, 0, 1, -1, 0, 1, -1, 0, 1, -1, 0, 1, -1};
        // Each enemy pair matches: the third byte of action row 2 equals the number of five-byte
        // combo rows, 3 for grunts, 1 for both archer tables and 2 for both boss tables, which
        // keeps skillSlot inside the combo table.
        gruntActions = new byte[]{0, 1, -1, 3, 1, -1, 6, 1, 3, 15, 1, 1, -1, 1, -1, 9, 1, -1, 12, 1, -1, 21, 1, -1, 21, 1, -1};
        GRUNT_COMBOS = new byte[]{6, 0, -1, -1, 12, 15, 15, 0, 2, 15, 18, 23, 0, -1, 15};
        archerActions = new byte[]{0, 1, -1, 3, 1, -1, 6, 1, 1, 15, 1, 0, 9, 1, -1, 9, 1, -1, 12, 1, -1, 18, 1, -1, 18, 1, -1};
        archerAltActions = new byte[]{0, 1, -1, 3, 1, -1, 6, 1, 1, 15, 1, 0, -1, 1, -1, 9, 1, -1, 12, 1, -1, 18, 1, -1, 18, 1, -1};
        ARCHER_COMBOS = new byte[]{6, -1, -1, -1, 6};
        bossActions = new byte[]{0, 1, -1, 3, 1, -1, 6, 1, 2, 15, 1, 1, 9, 1, -1, 9, 1, -1, 12, 1, -1, 18, 1, -1, 18, 1, -1};
        bossAltActions = new byte[]{0, 1, -1, 3, 1, -1, 6, 1, 2, 15, 1, 1, -1, 1, -1, 9, 1, -1, 12, 1, -1, 18, 1, -1, 18, 1, -1};
        BOSS_COMBOS = new byte[]{6, -1, -1, -1, 16, 15, -1, -1, -1, 16};
        String[] aiStateNames = {"\u76d1\u89c6", "\u8b66\u89c9", "\u9009\u62e9\u5408\u9002\u7684\u653b\u51fb\u4f4d\u7f6e",
                "\u653b\u51fb", "\u7b49\u5f85", "\u56de\u539f\u5730", "\u79fb\u52a8\u4e2d"};
        short[] sineTable = {0, 286, 571, 858, 1143, 1428, 1712, 1997, 2280, 2562, 2844, 3126, 3406, 3684, 3963, 4240, 4515,
                4790, 5062, 5332, 5603, 5872, 6137, 6401, 6663, 6923, 7182, 7438, 7692, 7942, 8192, 8437, 8681, 8922,
                9161, 9397, 9630, 9859, 10085, 10310, 10531, 10749, 10962, 11173, 11381, 11585, 11785, 11983, 12174,
                12365, 12550, 12732, 12910, 13084, 13254, 13421, 13582, 13741, 13893, 14044, 14188, 14329, 14465, 14598,
                14725, 14848, 14966, 15081, 15191, 15296, 15396, 15491, 15582, 15668, 15748, 15825, 15897, 15964, 16025,
                16082, 16134, 16182, 16223, 16261, 16293, 16321, 16344, 16361, 16374, 16380, 16384};
    }

    /**
     * Loads the animation for type and copies its sheet indices into frameIds. Only on an actor's
     * first load does it count each sheet in GameCanvas.sheetUseCounts; later loads, such as
     * resetAvatar switching the hero's type, only replace frameIds.
     */
    public final void loadFrames(int type) {
        GameCanvas.loadAnimation(type);
        SpriteAnimation anim = GameCanvas.animations[type];
        // Counted once per actor: frameIds is null until its first load.
        boolean firstLoad = frameIds == null;
        frameIds = new short[anim.sheetIndices.length];
        for (int i = 0; i < anim.sheetIndices.length; i++) {
            if (firstLoad) {
                GameCanvas.sheetUseCounts[anim.sheetIndices[i]]++;
            }
            frameIds[i] = (short) anim.sheetIndices[i];
        }
    }

    /**
     * Reads one actor record from the map stream in a fixed order: an unused short, the type byte,
     * the initial state byte, the flags int, the level byte, a point-count byte, x, y, four bound
     * shorts, then the patrol shorts. The reads must match the data layout exactly or every later
     * field shifts.
     */
    public final void load(DataInputStream stream, short index) throws Exception {
        this.index = index;
        // The leading short is read only to advance past it.
        stream.readShort();
        type = stream.readUnsignedByte();
        // A type of 7 is replaced by GameCanvas.playerType when they differ, so maps written with
        // type 7 load the currently selected hero type.
        if (type == 7 && GameCanvas.playerType != type) {
            type = (short) GameCanvas.playerType;
        }
        animation = GameCanvas.loadAnimation(type);
        loadFrames(type);
        int initialState = stream.readUnsignedByte();
        flags = stream.readInt();
        // Bit 0x100 also makes applyLevel raise a fighter's maximum hp six-fold and double one
        // defence term.
        if ((flags & 0x100) != 0) {
            GameCanvas.trackedActors.add(this);
        }
        byte levelByte;
        // 10 keeps the default level
        if ((levelByte = stream.readByte()) != 10) {
            level = levelByte;
        }
        // The stored byte is halved with a sign-keeping shift, so 6 gives three patrol shorts; a
        // negative byte would make the array size negative.
        int pointCount = stream.readByte() >> 1;
        x = stream.readShort();
        spawnX = (short) x;
        y = stream.readShort();
        spawnY = (short) y;
        // groundY starts on y, so a freshly loaded actor stands on its own ground line.
        groundY = y;
        spawnGroundY = (short) groundY;
        // The four box values are written into the shared table at index * 4, so index must be
        // below a quarter of that table's length.
        GameCanvas.actorBounds[index * 4] = stream.readShort();
        GameCanvas.actorBounds[index * 4 + 1] = stream.readShort();
        GameCanvas.actorBounds[index * 4 + 2] = stream.readShort();
        GameCanvas.actorBounds[index * 4 + 3] = stream.readShort();
        patrolPoints = new short[pointCount];
        for (int i = 0; i < pointCount; i++) {
            patrolPoints[i] = stream.readShort();
        }
        // index << 2 is the same offset as index * 4 above, so bounds receives exactly the four
        // values just read.
        System.arraycopy(GameCanvas.actorBounds, index << 2, bounds, 0, 4);
        // setAnimation runs with the stored state, then state is forced to 0. The initial state
        // only acts through what setAnimation does.
        setAnimation(initialState, true, true);
        // Only setAnimation's effects remain from initialState; the actor starts every map in
        // state 0.
        state = 0;
    }

    /**
     * Builds an actor without a stream, as opcode 16 does for its preview with index -1. bounds
     * and patrolPoints get four -1 entries, flag is switched on through setFlag, and the actor
     * starts with initialState's animation in state 0.
     */
    public final Actor init(int index, int type, int initialState, int flag) {
        this.index = (short) index;
        this.type = type;
        // The field keeps the given type even when 7 is replaced here, because this.type was
        // assigned before the local variable changed; only the animation loads as playerType.
        if (type == 7 && GameCanvas.playerType != type) {
            type = (short) GameCanvas.playerType;
        }
        animation = GameCanvas.loadAnimation(type);
        loadFrames(type);
        patrolPoints = new short[]{-1, -1, -1, -1};
        bounds = new short[]{-1, -1, -1, -1};
        setFlag(flag, true);
        setAnimation(initialState, true, true);
        state = 0;
        return this;
    }

    /**
     * Returns a pooled actor to defaults. Fixed actors only get flags 20 and a cleared HP bar; all
     * others lose position, motion, type, tables, script path and applied effects, with flags set
     * to 84. Flags are written directly, so GameCanvas is not notified of these changes.
     */
    public final void reset() {
        hpBarTicks = 0;
        // fixed actors only get their flags reset
        if (index < GameCanvas.fixedActorCount && index >= 0) {
            flags = 20;
            return;
        }
        actionTable = null;
        state = 0;
        target = null;
        hit = false;
        // The loop uses bounds.length for worldBounds as well, so both must keep four entries.
        for (int i = 0; i < bounds.length; i++) {
            bounds[i] = 0;
            worldBounds[i] = 0;
        }
        // index becomes 0 here, so while fixedActorCount is above 0 a second reset on this actor
        // takes the fixed branch.
        index = 0;
        chaseStarted = 0;
        stateTicks = 0;
        type = 0;
        pushX = 0;
        pushY = 0;
        pushZ = 0;
        value = 0;
        // 84 is bits 4, 16 and 64: the actor counts as defeated and update skips it until onSpawn
        // or respawn clears those bits.
        flags = 84;
        leader = null;
        level = 1;
        spawnX = 0;
        spawnY = 0;
        spawnGroundY = 0;
        patrolPoints = null;
        skillSlot = 0;
        animationDone = false;
        clearScript();
        animation = null;
        frameIds = null;
        loopAnimation = true;
        removed = false;
        x = 0;
        y = 0;
        groundY = 0;
        moveX = 0;
        moveY = 0;
        moveZ = 0;
        activeEffects = null;
    }

    /**
     * True when any bit of flag is set, so hasFlag(68) is true for an actor with only bit 4 set.
     */
    public final boolean hasFlag(int flag) {
        if ((flags & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets or clears every bit of flag at once; only changes touching bit 0x10 or 0x40 notify
     * GameCanvas.onActorFlagsChanged, so setFlag(68, true) notifies while setFlag(1, true) does
     * not.
     */
    public final void setFlag(int flag, boolean on) {
        if (on) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
        if ((flag & 0x10) != 0 || (flag & 0x40) != 0) {
            GameCanvas.onActorFlagsChanged(this);
        }
    }

    /**
     * Row-major with three columns: row 2, column 1 reads byte 7.
     */
    private int actionEntry(int row, int column) {
        return actionTable[row * 3 + column];
    }

    /**
     * Row-major with five columns: row 1, column 4 reads byte 9.
     */
    private int comboEntry(int row, int column) {
        return comboTable[row * 5 + column];
    }

    /**
     * Same three-column layout as actionEntry: row 3, column 1 reads byte 10.
     */
    private int skillEntry(int row, int column) {
        return skillTable[row * 3 + column];
    }

    private byte directionTo(Actor other) {
        return directionTo(other.x, other.y);
    }

    /**
     * Picks left when the target is at or left of this actor, right otherwise, then switches to up
     * or down only when the vertical gap is strictly larger. A target 10 right and 30 below gives
     * DIR_DOWN; 30 right and 10 above gives DIR_RIGHT; equal gaps keep the horizontal choice, and
     * an exact overlap gives DIR_LEFT.
     */
    private byte directionTo(int tx, int ty) {
        byte dir = DIR_UP;
        int dx = Math.abs(tx - x);
        int dy = Math.abs(ty - y);
        if (x >= tx) {
            dir = DIR_LEFT;
        } else if (x < tx) {
            dir = DIR_RIGHT;
        }
        if (y >= ty) {
            if (dir == DIR_LEFT) {
                if (dx < dy) {
                    dir = DIR_UP;
                }
            } else if (dx < dy) {
                dir = DIR_UP;
            }
        } else if (y < ty) {
            if (dir == DIR_LEFT) {
                if (dx < dy) {
                    dir = DIR_DOWN;
                }
            } else if (dx < dy) {
                dir = DIR_DOWN;
            }
        }
        return dir;
    }

    /**
     * Prepares the hero. A fresh start builds inventory, skills and followers, applies starting
     * skills and items, sets level 1 and stores everything in GameCanvas's saved fields. A map
     * change, return to town or reload instead adopts those saved objects and rebuilds skill
     * availability and equipment effects. Both paths clear the transition flags and saved position
     * at the end.
     */
    private void initPlayer() {
        // playerReady is lowered here; nothing in this method raises it again.
        GameCanvas.playerReady = false;
        skillSlot = 0;
        direction = DIR_UP;
        setState((byte) 0);
        actionTable = playerActions;
        comboTable = PLAYER_COMBOS;
        skillTable = PLAYER_SKILLS;
        GameCanvas.selectedSkill = 0;
        // Only a start with none of the three transition flags set builds new hero data.
        if (!GameCanvas.changingMap && !GameCanvas.returningToTown && !GameCanvas.reloading) {
            skillEffects = new Effect[9];
            // Set before the start item loop, because useQuickSlot reads player.stats.
            player = this;
            // Runs after player is set, so anything it reads through Actor.player sees this actor.
            GameCanvas.initPlayerData();
            equipment = new ItemInstance[6];
            inventory = new ObjectList();
            // The skill Units initPlayerData built, one per type in type order.
            skills = GameCanvas.playerSkills;
            followers = new ObjectList();
            // addSkill skips any type already in the list, and skills was just pointed at
            // GameCanvas.playerSkills, so a starting skill already built there is not added twice.
            for (int i = 0; i < GameCanvas.startSkills.length; i++) {
                addSkill((Unit) GameCanvas.startSkills[i]);
            }
            // Starting entries go through useQuickSlot, so a Unit is cast and an Integer id is
            // applied through itemUser.applyItemEffect, with the hp and mp fullness checks.
            for (int i = 0; i < GameCanvas.startItems.length; i++) {
                useQuickSlot(GameCanvas.startItems[i]);
            }
            // keepNextLevelExp is off only while level 1 is applied.
            keepNextLevelExp = false;
            applyLevel(1, true);
            keepNextLevelExp = true;
            // The saved fields point at the same objects as this actor's fields, so later changes
            // to inventory, skills or stats are visible through them without copying.
            GameCanvas.savedInventory = inventory;
            GameCanvas.savedSkills = skills;
            GameCanvas.savedFollowers = followers;
            GameCanvas.savedStats = stats;
            GameCanvas.savedInventory = inventory;
            GameCanvas.savedSkills = skills;
            GameCanvas.savedEquipment = equipment;
            // Runs after the level is applied, so level-dependent skill nodes see the starting
            // level.
            refreshSkills();
            refreshEquipment();
            // Every saved skill's cooldownElapsed restarts at 0, so a skill with a nonzero
            // cooldown is not castable until tickSkillCooldowns counts it back up.
            for (int i = 0; i < GameCanvas.savedSkills.size; i++) {
                GameCanvas.savedSkills.getUnitAt(i).cooldownElapsed = 0;
            }
            // Each saved follower is stopped in the air, given spawnX 0 and reset.
            for (int i = 0; i < GameCanvas.savedFollowers.size; i++) {
                GameCanvas.savedFollowers.getActor(i).spawnX = 0;
                GameCanvas.savedFollowers.getActor(i).stopMoving();
                GameCanvas.savedFollowers.getActor(i).reset();
            }
        } else {
            // -1 in savedX means no stored position, so the position from the map is kept.
            if (GameCanvas.savedX != -1) {
                x = GameCanvas.savedX;
                y = GameCanvas.savedY;
                groundY = y;
            }
            direction = GameCanvas.savedDirection;
            setState((byte) 0);
            // Both restore branches adopt the same saved objects; they differ only in setting
            // player before the refresh calls.
            if (GameCanvas.reloading) {
                stats = GameCanvas.savedStats;
                inventory = GameCanvas.savedInventory;
                equipment = GameCanvas.savedEquipment;
                skills = GameCanvas.savedSkills;
                followers = GameCanvas.savedFollowers;
                // A save loaded from the title has no player yet, and refreshSkills reads it.
                player = this;
                refreshSkills();
                refreshEquipment();
                stats[2] = GameCanvas.savedStats[2];
                stats[3] = GameCanvas.savedStats[3];
                player = null;
                player = this;
            } else {
                stats = GameCanvas.savedStats;
                inventory = GameCanvas.savedInventory;
                equipment = GameCanvas.savedEquipment;
                skills = GameCanvas.savedSkills;
                followers = GameCanvas.savedFollowers;
                refreshSkills();
                refreshEquipment();
                stats[2] = GameCanvas.savedStats[2];
                stats[3] = GameCanvas.savedStats[3];
                player = null;
                player = this;
            }
        }
        // Cleared on every path, so the next call takes the fresh-start branch unless GameCanvas
        // sets a transition flag again.
        GameCanvas.returningToTown = false;
        GameCanvas.changingMap = false;
        GameCanvas.savedX = -1;
        GameCanvas.savedY = -1;
    }

    /**
     * Reads the hero's keys: 1 left, 2 right, 4 up, 8 down and 16 attack. In state 0 a held
     * direction queues and applies state 1 at once. Held directions set facing and the walk action
     * in any state, releases zero the matching velocity, and the actor returns to idle once both
     * axes are zero. Attack queues state 2 unless attackBlocked; otherwise skill and quick-slot
     * keys are checked.
     */
    public final void handleInput(boolean force) {
        // && binds tighter than ||, so a defeated actor (flag 4) returns even when force is true,
        // while force alone lets input through an open dialog.
        if (!force && GameCanvas.ui().activeDialog() != null || hasFlag(4)) {
            return;
        }
        // A stunned hero (effect slot 2) takes no input until it runs out.
        if (inputLocked || hasEffect(2, true)) {
            return;
        }
        // Both axes are checked, so a diagonal calls setState twice; the second call just rewrites
        // the same queued state.
        if (state == 0) {
            if (GameCanvas.isKeyHeld(1)) {
                direction = DIR_LEFT;
                setState((byte) 1);
                applyQueuedState();
            } else if (GameCanvas.isKeyHeld(2)) {
                direction = DIR_RIGHT;
                setState((byte) 1);
                applyQueuedState();
            }
            if (GameCanvas.isKeyHeld(4)) {
                direction = DIR_UP;
                setState((byte) 1);
                applyQueuedState();
            } else if (GameCanvas.isKeyHeld(8)) {
                direction = DIR_DOWN;
                setState((byte) 1);
                applyQueuedState();
            }
        }
        // Flag 1 is updated before setAction(5), which negates the table's moveX while flag 1 is
        // set, so left walks at the mirrored speed.
        if (GameCanvas.isKeyHeld(1)) {
            direction = DIR_LEFT;
            setFlag(1, true);
            setAction(5);
            animState[1] = 5;
            // The animation number is switched without restarting: the step index in animState[2]
            // is kept and only the frame id is looked up again, so the walk cycle keeps its
            // position.
            animState[0] = animation.getStepFrame(animState[1], animState[2]);
        } else if (GameCanvas.isKeyHeld(2)) {
            direction = DIR_RIGHT;
            setFlag(1, false);
            animState[1] = 5;
            animState[0] = animation.getStepFrame(animState[1], animState[2]);
            setAction(5);
        }
        // Vertical keys run after the horizontal ones and use actions 3 and 4. setAction only
        // writes the fields its mask marks, so on a diagonal the horizontal values survive
        // wherever the vertical action leaves them unset.
        if (GameCanvas.isKeyHeld(4)) {
            direction = DIR_UP;
            setAction(3);
            animState[1] = 3;
            animState[0] = animation.getStepFrame(animState[1], animState[2]);
        } else if (GameCanvas.isKeyHeld(8)) {
            direction = DIR_DOWN;
            setAction(4);
            animState[1] = 4;
            animState[0] = animation.getStepFrame(animState[1], animState[2]);
        }
        // Releases are handled after holds, so releasing one axis while the other key is still
        // held only stops motion on the released axis.
        if (GameCanvas.isKeyReleased(4)) {
            moveY = 0;
            if (moveX == 0) {
                setState((byte) 0);
                applyQueuedState();
            }
        }
        if (GameCanvas.isKeyReleased(8)) {
            moveY = 0;
            if (moveX == 0) {
                setState((byte) 0);
                applyQueuedState();
            }
        }
        if (GameCanvas.isKeyReleased(1)) {
            moveX = 0;
            if (moveY == 0) {
                setState((byte) 0);
                applyQueuedState();
            }
        }
        if (GameCanvas.isKeyReleased(2)) {
            moveX = 0;
            if (moveY == 0) {
                setState((byte) 0);
                applyQueuedState();
            }
        }
        // The town tip and the attack are separate checks; only attackBlocked stops state 2 from
        // being queued, once per tick while the key is held.
        if (GameCanvas.isKeyHeld(16)) {
            if (GameCanvas.isInTown()) {
                GameCanvas.showTip("\u4e3b\u57ce\u65e0\u6cd5\u653b\u51fb", 16711680);
            }
            if (!GameCanvas.attackBlocked) {
                setState((byte) 2);
                return;
            }
        } else {
            // Skill and quick-slot keys are read only on ticks when the attack key is not held.
            handleSkillKeys();
        }
    }

    /**
     * Keys 128, 256, 512 and 1024 use skill rows 0 to 3. The else-if chain handles one key per
     * call, earliest first. A cast counts only when checkCast returns 1.
     */
    private void handleSkillKeys() {
        // Mirrors handleInput's lock checks because state 2 also calls this method directly during
        // the last frames of an attack.
        if (inputLocked || hasEffect(2, true)) {
            return;
        }
        if (!GameCanvas.attackBlocked) {
            if (GameCanvas.isKeyPressed(128)) {
                // On map 47 rows 0 to 2 can be cast even while their unlock flags are off.
                if (SkillState.unlockedFlags[0] || GameCanvas.mapId == 47) {
                    int entry = skillEntry(0, 1);
                    // skills.get takes the skill type from the row as a list index, so the list
                    // must hold one skill per type in type order; checkCast shows its reason
                    // message on failure.
                    if (checkCast((Unit) skills.get(entry), true) == 1) {
                        usingSkill = true;
                        skillSlot = 0;
                        setState((byte) 3);
                        GameCanvas.skillFlash = true;
                        GameCanvas.skillPause = true;
                        onSkillUsed();
                    }
                    // This return sits inside the unlocked branch, so a locked skill key ends the
                    // method without checking the quick-slot keys.
                    return;
                }
            } else if (GameCanvas.isKeyPressed(256)) {
                if (SkillState.unlockedFlags[1] || GameCanvas.mapId == 47) {
                    int entry = skillEntry(1, 1);
                    if (checkCast((Unit) skills.get(entry), true) == 1) {
                        usingSkill = true;
                        skillSlot = 1;
                        setState((byte) 3);
                        GameCanvas.skillFlash = true;
                        GameCanvas.skillPause = true;
                        onSkillUsed();
                    }
                    return;
                }
            } else if (GameCanvas.isKeyPressed(512)) {
                if (SkillState.unlockedFlags[2] || GameCanvas.mapId == 47) {
                    int entry = skillEntry(2, 1);
                    if (checkCast((Unit) skills.get(entry), true) == 1) {
                        usingSkill = true;
                        skillSlot = 2;
                        setState((byte) 3);
                        GameCanvas.skillFlash = true;
                        GameCanvas.skillPause = true;
                        onSkillUsed();
                    }
                    return;
                }
            } else if (GameCanvas.isKeyPressed(1024)) {
                if (SkillState.unlockedFlags[3]) {
                    int entry = skillEntry(3, 1);
                    if (checkCast((Unit) skills.get(entry), true) == 1) {
                        usingSkill = true;
                        skillSlot = 3;
                        setState((byte) 3);
                        GameCanvas.skillFlash = true;
                        GameCanvas.skillPause = true;
                        onSkillUsed();
                    }
                    return;
                }
                // On map 47 this row is castable while questStates[7] is not 3, also when it is
                // still locked.
                if (GameCanvas.mapId == 47 && GameCanvas.questStates[7] != 3) {
                    int entry = skillEntry(3, 1);
                    if (checkCast((Unit) skills.get(entry), true) == 1) {
                        usingSkill = true;
                        skillSlot = 3;
                        setState((byte) 3);
                        GameCanvas.skillFlash = true;
                        GameCanvas.skillPause = true;
                        onSkillUsed();
                    }
                    return;
                }
            } else {
                // Quick-slot keys 2048, 4096 and 8192 are checked only when none of the four skill
                // keys was pressed this call, and only the first pressed one is used.
                if (GameCanvas.isKeyPressed(2048)) {
                    useQuickSlot(GameCanvas.quickSlots[0]);
                    return;
                }
                if (GameCanvas.isKeyPressed(4096)) {
                    useQuickSlot(GameCanvas.quickSlots[1]);
                    return;
                }
                if (GameCanvas.isKeyPressed(8192)) {
                    useQuickSlot(GameCanvas.quickSlots[2]);
                }
            }
        }
    }

    // a slot holds either a skill or an item id
    private void useQuickSlot(Object slot) {
        // A Unit casts from its own slot row with messages on; unlike a skill key it sets neither
        // usingSkill nor the skill flash and pause.
        if (slot instanceof Unit) {
            byte slotIndex = ((Unit) slot).slot;
            int entry = skillEntry(slotIndex, 1);
            if (checkCast((Unit) skills.get(entry), true) == 1) {
                skillSlot = slotIndex;
                setState((byte) 3);
            }
            return;
        }
        int itemId;
        ActiveSkill item;
        // An Integer with no c.getItem entry does nothing. An item restoring both hp and mp is
        // refused if either one is already full.
        if (slot instanceof Integer && (item = c.getItem(itemId = ((Integer) slot).intValue())) != null) {
            // Both fullness checks read Actor.player, whichever actor calls this.
            if (item.template.hpBonus > 0 && player.stats[2] >= player.stats[4]) {
                GameCanvas.ui().showMessage("\u751f\u547d\u503c\u5df2\u6ee1", true, true);
                return;
            }
            if (item.template.mpBonus > 0 && player.stats[3] >= player.stats[5]) {
                GameCanvas.ui().showMessage("\u80fd\u91cf\u503c\u5df2\u6ee1", true, true);
                return;
            }
            GameCanvas.itemUser.applyItemEffect(item);
        }
    }

    /**
     * True once actorsHit holds anyone, meaning the current action has landed a hit; updatePlayer
     * uses it to reopen the combo window on every such tick.
     */
    private boolean hasStatusEffects() {
        if (actorsHit.size > 0) {
            return true;
        }
        return false;
    }

    /**
     * Ends any script path and forgets it, so a pooled actor starts with none.
     */
    private void clearScript() {
        scriptIndex = -1;
        scriptRow = -1;
        scriptRunning = false;
        scriptWaiting = false;
        triggerFired = false;
        scriptStack.removeAllElements();
    }

    /**
     * Re-checks which skill-tree nodes can be learned, since some of them depend on the player's
     * level.
     */
    private void refreshSkills() {
        for (int i = 0; GameCanvas.skillNodes != null && i < GameCanvas.skillNodes.size; i++) {
            GameCanvas.skillNodes.getSkillStateAt(i).updateAvailability();
        }
    }

    /**
     * Rebuilds the carried effects of the equipped items.
     */
    private void refreshEquipment() {
        // allocEffects replaces the whole array first, so only effects from currently equipped
        // items remain afterwards.
        allocEffects();
        applyEquipmentEffects();
    }

    /**
     * Runs after a skill key starts a cast. The cast itself happens when the queued state 3 is
     * applied, so nothing else is needed here.
     */
    private void onSkillUsed() {
    }

    /**
     * Per-tick hero logic, called from update after the animation step. The order is: experience
     * boost, mana regeneration, low-hp passives, buff timers, invincibility, support cooldown,
     * queued state and hit scan, combo window, level-up, physics, cooldowns, the pending hit, the
     * defeat check, and finally the state switch.
     */
    private void updatePlayer() {
        // While an event blocks play the hero does nothing here; update already animated it.
        if (GameCanvas.eventActive) {
            return;
        }
        // Being above 140 on either the drawn or the ground line switches autoBattle on; this
        // method never switches it off.
        if (this.y < 140 || this.groundY < 140) {
            GameCanvas.autoBattle = true;
        }
        // Each tick adds 200, so 30 ticks give 6000 experience, with tryLevelUp gaining at most
        // one level per tick.
        if (expBoost && player.stats[18] < maxLevel) { GameCanvas.experience += 200; }
        // Every 91 - mpRegenSpeedup ticks the player gains stats[4] / 100. Below 100 this rounds to 0,
        // and 750 gives 7.
        if (++regenTicks > 90 - SkillState.mpRegenSpeedup) {
            player.gainMp(player.stats[4] / 100);
            regenTicks = 0;
        }

        // Passives that switch on below a share of max HP and off again above it
        if (SkillState.steadfastLearned) {
            // The bonus is applied when stats[2] drops below stats[4] * hpThresholdPercents[0] / 100 and
            // taken off when it climbs back. For example, 1000 * 30 / 100 = 300. The steadfastOn
            // flag makes each direction fire once. The two conditions are complementary, so at
            // most one of them fires per tick. The three bonus values must not change while the
            // passive is on, or the subtraction will not undo the addition.
            if (player.stats[2] < player.stats[4] * SkillState.hpThresholdPercents[0] / 100 && !SkillState.steadfastOn) {
                GameCanvas.showMessage("\u5f00\u542f\u4e0d\u52a8\u5982\u5c71", 16776960);
                SkillState.steadfastOn = true;
                player.stats[25] += SkillState.steadfastDefense; player.stats[26] += SkillState.steadfastFireResist; player.stats[27] += SkillState.steadfastIceResist;
            }
            if (player.stats[2] >= player.stats[4] * SkillState.hpThresholdPercents[0] / 100 && SkillState.steadfastOn) {
                GameCanvas.showMessage("\u5173\u95ed\u4e0d\u52a8\u5982\u5c71", 16776960);
                SkillState.steadfastOn = false;
                player.stats[25] -= SkillState.steadfastDefense; player.stats[26] -= SkillState.steadfastFireResist; player.stats[27] -= SkillState.steadfastIceResist;
            }
        }

        // Cold blood runs after steadfast on the same tick, so both passives can switch in one
        // tick when their thresholds differ.
        if (SkillState.coldBloodLearned) {
            // The same on/off pattern, with the hpThresholdPercents[1] threshold and the coldBloodOn flag.
            // stats[19] goes up and down by coldBloodCritBonus only on a switch.
            if (player.stats[2] < player.stats[4] * SkillState.hpThresholdPercents[1] / 100 && !SkillState.coldBloodOn) {
                GameCanvas.showMessage("\u5f00\u542f\u51b7\u8840\u65e0\u60c5", 16776960);
                SkillState.coldBloodOn = true;
                player.stats[19] += SkillState.coldBloodCritBonus;
            }
            if (player.stats[2] >= player.stats[4] * SkillState.hpThresholdPercents[1] / 100 && SkillState.coldBloodOn) {
                GameCanvas.showMessage("\u5173\u95ed\u51b7\u8840\u65e0\u60c5", 16776960);
                SkillState.coldBloodOn = false;
                player.stats[19] -= SkillState.coldBloodCritBonus;
            }
        }

        // Timed buffs: count down, then remove their effects once at zero
        if (tranquilLightTimer > 0) {
            tranquilLightTimer--;
        } else if (tranquilLightTimer == 0) {
            // One bonus is subtracted per type-4 skill in playerSkills; this balances the single
            // addition in useSkill while the list holds one skill of that type.
            for (int i = 0; i < GameCanvas.playerSkills.size; i++) {
                if (GameCanvas.playerSkills.getUnitAt(i).type == 4) {
                    player.stats[26] -= GameCanvas.playerSkills.getUnitAt(i).getAmount();
                }
            }
            // Stepping from 0 to -1 makes the removal run once and marks the timer idle, which is
            // what useSkill tests before adding the bonus again.
            tranquilLightTimer--;
            GameCanvas.removeBuffsOfType(4);
            GameCanvas.showMessage("\u5173\u95ed\u5b81\u9759\u5723\u5149", 16776960);
        }
        if (freedomLightTimer > 0) {
            freedomLightTimer--;
        } else if (freedomLightTimer == 0) {
            for (int i = 0; i < GameCanvas.playerSkills.size; i++) {
                if (GameCanvas.playerSkills.getUnitAt(i).type == 5) {
                    player.stats[27] -= GameCanvas.playerSkills.getUnitAt(i).getAmount();
                }
            }
            freedomLightTimer--;
            GameCanvas.removeBuffsOfType(5);
            GameCanvas.showMessage("\u5173\u95ed\u81ea\u7531\u5723\u5149", 16776960);
        }
        // Flow slash adds no stat in useSkill, so its end only removes the buff and shows the
        // message.
        if (flowSlashTimer > 0) {
            flowSlashTimer--;
        } else if (flowSlashTimer == 0) {
            GameCanvas.removeBuffsOfType(6);
            GameCanvas.showMessage("\u5173\u95ed\u6d41\u5149\u65a9", 16776960);
            flowSlashTimer--;
        }
        // The refill happens before this tick's pending hit is applied.
        if (GameCanvas.invincible || player.godMode) {
            player.stats[2] = player.stats[4];
        }
        // On map 47 the support keeps its current cooldown, so it lasts until something else ends
        // it.
        if (GameCanvas.mapId != 47 && supportCooldown > 0) {
            supportCooldown--;
        }
        updateStatus();
        // Each tick with a landed hit resets the counter, so the window stays open while hits keep
        // landing.
        if (hasStatusEffects()) {
            GameCanvas.comboWindowTicks = 0;
            GameCanvas.comboWindowOpen = true;
        }
        // After more than 10 ticks without a reset the window closes and the next combo starts
        // again from row 0.
        if (GameCanvas.comboWindowOpen) {
            GameCanvas.comboWindowTicks++;
            if (GameCanvas.comboWindowTicks > 10) {
                GameCanvas.comboWindowOpen = false;
                skillSlot = 0;
            }
        }
        // Runs before physics and the pending hit, so a level gained this tick refills hp before
        // damage is applied.
        tryLevelUp();
        updatePhysics();
        tickSkillCooldowns();
        // A queued hit is dropped once flag 4 is set, but hit is still cleared.
        // faceOpposite reads target, so target must be non-null whenever a hit is queued on a
        // live actor.
        if (hit) {
            if (!hasFlag(4)) {
                attackTarget(target, this);
                applyHitEffects(target);
                if (knockback) {
                    setState((byte) 5);
                    knockback = false;
                } else {
                    setState((byte) 4);
                }
                faceOpposite(target);
                updateEffects();
                target = null;
            }
            hit = false;
        }
        // Runs every tick, so stats[2] reaching 0 from any source, not only this tick's hit, sets
        // flag 4 and queues state 6.
        if (!hasFlag(4)) {
            checkDefeat();
            if (hasFlag(4)) {
                setState((byte) 6);
                updateEffects();
            }
        }
        if (hitCooldown > 0) {
            hitCooldown--;
        }
        switch (state) {
            // Idle restarts the facing animation on its first tick; resetActionFacing(0) gives
            // animation 0 up, 1 down and 2 for both sides.
            case 0:
                if (stateTicks == 0) {
                    resetActionFacing(0, true, direction);
                }
                if (currentSkill != null) {
                    currentSkill = null;
                }
                if (!inputLocked && !blockedByTalk) {
                    handleInput(false);
                }
                break;
            // resetAction(3) gives animation 3 facing up, 4 down and 5 for right and left, with
            // left mirrored through flag 1.
            case 1:
                if (stateTicks == 0) {
                    resetAction(3, true);
                }
                if (!inputLocked && !blockedByTalk) {
                    handleInput(false);
                }
                break;
            // Hero combo attack: rows 2 and 3 impose a 4-tick hit freeze on their victims.
            case 2:
                if (skillSlot == 2) {
                    hitFreeze = 4;
                } else if (skillSlot == 3) {
                    hitFreeze = 4;
                    // flowSlashTimer stays at 0 or above only while light slash runs; at -1 it is
                    // idle.
                    if (flowSlashTimer >= 0) {
                        actorsHit.clear();
                    }
                }
                // Column 2 of -1 means no shake; otherwise the shake fires on the tick equal to
                // column 1, with both columns passed to it.
                if (comboEntry(skillSlot, 2) != -1 && stateTicks == comboEntry(skillSlot, 1)) {
                    GameCanvas.playSkillShake(comboEntry(skillSlot, 1), comboEntry(skillSlot, 2), GameCanvas.skillShakeMagnitude);
                }
                if (animationDone) {
                    setState((byte) 0);
                    // handleInput(true) ignores an open dialog, so a held direction or attack key
                    // chains straight from the finished attack.
                    handleInput(true);
                    // The combo only advances while the window is still open and the skill was not
                    // held. setState only queues state 0, so state is still 2 and the wrap limit is
                    // read as actionEntry(2, 2), the number of combo rows.
                    if (!usingSkill) {
                        if (GameCanvas.comboWindowOpen) {
                            skillSlot++;
                        }
                        if (skillSlot >= actionEntry(state, 2)) {
                            skillSlot = 0;
                        }
                    }
                    usingSkill = false;
                    break;
                }
                // handleSkillKeys runs on every tick of the last three frames. A 10-frame animation
                // calls it on frames 7, 8 and 9.
                if (getFrameIndex() > getFrameLength() - 4) {
                    handleSkillKeys();
                }
                break;
            // Row 3 lasts skillDuration + bonusSpeed[3] ticks instead of its animation, and its
            // first tick scatters four actors of types 55 and 95 around the hero; every other row
            // ends with its animation.
            case 3:
                {
                    boolean finished = false;
                    if (skillSlot == 3) {
                        if (stateTicks == 0) {
                            spawnScattered(0, 0, 20, 20, 55, this, true);
                            spawnScattered(0, 0, 0, 0, 95, this, true);
                            spawnScattered(0, 0, 20, 20, 55, this, true);
                            spawnScattered(0, 0, 20, 20, 95, this, true);
                        }
                        // With skillDuration 60 and a bonus of 0 the cast ends on tick 61.
                        if (stateTicks > skillDuration + SkillState.bonusSpeed[3]) {
                            finished = true;
                        }
                    } else {
                        finished = animationDone;
                    }
                    if (finished) {
                        skillSlot = 0;
                        usingSkill = false;
                        setState((byte) 0);
                    }
                    break;
                }
            // Hit reaction: returns to idle once the hurt animation has played through.
            case 4:
                if (animationDone) {
                    setState((byte) 0);
                }
                break;
            case 5:
                {
                    // nextX and nextY come from the position before the edge clamps below. Any
                    // actor is first held 10 pixels inside the map width. Only the player is also
                    // held inside leftBound and rightBound; the top and bottom bounds apply to
                    // everyone.
                    int nextX = x + moveX + pushX;
                    int nextY = groundY + moveY + pushZ;
                    int canMoveX = 1;
                    int canMoveY = 1;
                    if (x < 10) {
                        x = 10;
                        pushX = 0;
                        moveX = 0;
                    } else if (x > GameCanvas.mapWidth - 10) {
                        x = GameCanvas.mapWidth - 10;
                        pushX = 0;
                        moveX = 0;
                    }
                    if (nearLeftEdge(nextX) && this == player) {
                        x = GameCanvas.leftBound + 10;
                        canMoveX = 0;
                    } else if (nearRightEdge(nextX) && this == player) {
                        x = GameCanvas.rightBound - 10;
                        canMoveX = 0;
                    }
                    if (aboveTop(nextY)) {
                        groundY = GameCanvas.topBound + 1;
                        canMoveY = 0;
                    } else if (belowBottom(nextY)) {
                        groundY = GameCanvas.bottomBound - 1;
                        canMoveY = 0;
                    }
                    // This case only clamps and decides the end; the knockback motion itself ran
                    // in updatePhysics. With knockbackTime 50 it continues through tick 10 unless
                    // an axis was blocked.
                    if (stateTicks <= knockbackTime / 5 && canMoveX != 0 && canMoveY != 0) {
                        break;
                    }
                    setState((byte) 0);
                    break;
                }
            // The defeat animation plays through before state 7.
            case 6:
                if (animationDone) {
                    setState((byte) 7);
                }
                break;
            // State 7 waits more than 20 ticks before game over is raised.
            case 7:
                if (stateTicks > 20) {
                    GameCanvas.gameOver = true;
                    Unit.resetState();
                    // Dying costs a fifth of the money
                    int penalty = GameCanvas.money * 20 / 100;
                    // Integer arithmetic: 1003 money gives a penalty of 200, leaving 803.
                    GameCanvas.money -= penalty;
                    if (GameCanvas.money < 0) {
                        GameCanvas.money = 0;
                    }
                }
                break;
            default:
                break;
        }
        // A killing blow queues state 6; an action ending on the same tick must not queue another.
        if (hasFlag(4) && state < 6) {
            setState((byte) 6);
        }
        // update() has already stepped the animation this tick. A second step here would set
        // animationDone after the switch above has read it, and the next tick's step would clear it.
    }

    /**
     * Per-tick logic for fighters: cooldowns, invincibility, queued state and hit scan, physics,
     * then the pending hit (damage, experience on a kill, hit or knockback state, hit freeze),
     * then the AI, then the state switch. Each boss type times its spawns on stateTicks inside
     * state 2.
     */
    private void updateEnemy() {
        tickSkillCooldowns();
        if (hpBarTicks > 0) {
            hpBarTicks--;
        }
        if (GameCanvas.invincible || godMode) {
            stats[2] = stats[4];
        }
        updateStatus();
        updatePhysics();
        // Unlike updatePlayer, the pending hit is applied after physics.
        if (hit) {
            if (!hasFlag(4)) {
                attackTarget(target, this);
                checkDefeat();
                if (hasFlag(4)) {
                    // Experience goes to the shared GameCanvas.experience whoever struck the blow;
                    // killExperience is four per level, so a level 12 enemy gives 48.
                    addExperience(killExperience());
                    setState((byte) 6);
                } else {
                    hpBarTicks = 127;
                    applyHitEffects(target);
                    // Types 98, 99, 100 and 44 always take state 4, and their knockback flag is
                    // left set.
                    if (knockback && type != 98 && type != 99 && type != 100 && type != 44) {
                        setState((byte) 5);
                        knockback = false;
                    } else {
                        setState((byte) 4);
                    }
                }
                // The hit freezes this actor for its attacker's hitFreeze ticks, and the attacker
                // for at least as long.
                if (target != null && target.hitFreeze > 0) {
                    freezeTicks = target.hitFreeze;
                    if (target.freezeTicks < target.hitFreeze) {
                        target.freezeTicks = target.hitFreeze;
                    }
                }
                faceOpposite(target);
                updateEffects();
            }
            // The panel refresh and the clearing of hit and target run for every pending hit, also
            // when the actor was already defeated.
            GameCanvas.refreshPanel(2);
            hit = false;
            target = null;
        }
        if (hitCooldown > 0) {
            hitCooldown--;
        }
        // During knockback movement runs in mode 1, even when inputLocked or blockedByTalk is set.
        // A stunned enemy (effect slot 2) neither moves nor attacks until it runs out.
        if (!inputLocked && !blockedByTalk && state != 5 && !hasEffect(2, true)) {
            updateAi(0);
        }
        // Knockback still runs the AI in mode 1, so an actor in state 5 can leave its chase or
        // retreat phase.
        if (state == 5) {
            updateAi(1);
        }
        switch (state) {
            case 2:
                // Skill actions for each enemy type
                if (type == 42) {
                    if (skillSlot != 0) {
                        if (skillSlot == 1) {
                            if (stateTicks == 6) {
                                spawnVolley(this);
                            }
                        } else if (skillSlot == 2 && stateTicks == 1) {
                            spawnAtSelf();
                        }
                    }
                } else if (type == 46) {
                    if (skillSlot == 0) {
                        if (stateTicks == 3) {
                            spawnAt(54, 0, false);
                        }
                    } else if (skillSlot == 1) {
                        if (stateTicks > 3 && stateTicks % 5 == 0) {
                            spawnNearTyped(x, groundY, 120, 160, 92, 0, this, false);
                        }
                    } else if (skillSlot == 2 && stateTicks == 7) {
                        spawnNearTyped(0, 0, 140, 5, 93, 0, this, true);
                    }
                } else if (type == 44) {
                    if (skillSlot != 0) {
                        if (skillSlot == 1) {
                            if (stateTicks == 1) {
                                skillTargetX = player.x - 120;
                                skillTargetY = player.groundY + 5;
                            }
                            // This lays a line of projectiles, one every third tick from tick 12,
                            // stepping 24 pixels from 120 left of the player. Ticks 12, 15 and 18
                            // give offsets +48, +120 and +192 from skillTargetX. skillTargetX and skillTargetY
                            // are static and shared by every actor, so another actor's skill can
                            // move them between ticks.
                            if (stateTicks > 10 && stateTicks % 3 == 0) {
                                spawnScattered(skillTargetX + (stateTicks - 10) * 24, skillTargetY, 0, 0, 107, this, false);
                            }
                        } else if (skillSlot == 2) {
                            // Each clear lets scanForTargets record the same victims again for the
                            // next part of the attack.
                            if (stateTicks == 7) {
                                actorsHit.clear();
                                GameCanvas.playSkillShake(4, 2, 6);
                            }
                            if (stateTicks == 14) {
                                actorsHit.clear();
                                GameCanvas.playSkillShake(4, 2, 5);
                            }
                            if (stateTicks == 20) {
                                actorsHit.clear();
                                GameCanvas.playSkillShake(4, 2, 4);
                            }
                        }
                    }
                } else if (type == 43) {
                    if (skillSlot == 0) {
                        if (stateTicks == 1) {
                            skillTargetX = player.x;
                            skillTargetY = player.groundY;
                            spawnScattered(skillTargetX, skillTargetY - 2, 0, 0, 69, this, false);
                        }
                        if (stateTicks == 6) {
                            spawnScattered(skillTargetX, skillTargetY, 0, 0, 55, this, false);
                        }
                    } else if (skillSlot == 1) {
                        if (stateTicks == 6) {
                            spawnAt(94, 0, false);
                        }
                    } else if (skillSlot == 2 && stateTicks > 3 && stateTicks % 5 == 0) {
                        if (GameCanvas.randomRange(0, 99) < 25) {
                            skillTargetX = player.x;
                            skillTargetY = player.groundY;
                        } else {
                            skillTargetX = x + GameCanvas.randomRange(-150, 150);
                            skillTargetY = groundY + GameCanvas.randomRange(-150, 150);
                        }
                        spawnScattered(skillTargetX, skillTargetY - 2, 0, 0, 69, this, false);
                        spawnScattered(skillTargetX, skillTargetY, 0, 0, 95, this, false);
                    }
                } else if (type == 45) {
                    // On map 47 type 45 uses only the single type 91 strike on tick 5; elsewhere
                    // row 1 scatters type 76 every even tick within 150 and row 2 places a type 91
                    // within 240 on every tick.
                    if (GameCanvas.mapId == 47) {
                        if (skillSlot != 0 && (skillSlot == 1 || skillSlot == 2) && stateTicks == 5) {
                            skillTargetX = x + GameCanvas.randomRange(-240, 240);
                            skillTargetY = groundY + GameCanvas.randomRange(-240, 240);
                            spawnScattered(skillTargetX, skillTargetY, 0, 0, 91, this, false);
                        }
                    } else if (skillSlot != 0) {
                        if (skillSlot == 1) {
                            if (stateTicks % 2 == 0) {
                                skillTargetX = x + GameCanvas.randomRange(-150, 150);
                                skillTargetY = groundY + GameCanvas.randomRange(-150, 150);
                                spawnScattered(skillTargetX, skillTargetY, 0, 0, 76, this, false);
                            }
                        } else if (skillSlot == 2) {
                            skillTargetX = x + GameCanvas.randomRange(-240, 240);
                            skillTargetY = groundY + GameCanvas.randomRange(-240, 240);
                            spawnScattered(skillTargetX, skillTargetY, 0, 0, 91, this, false);
                        }
                    }
                } else if (type == 98) {
                    // Types 98, 99 and 100 fire their projectile types 103, 104 and 105 on ticks
                    // 12, 10 and 14; row 1 adds the two diagonal shots. With rand set, width and
                    // height are rolled from 1 to 15.
                    if (skillSlot == 0) {
                        if (stateTicks == 12) {
                            spawnSpread(15, 15, 103, this, true, false);
                        }
                    } else if (skillSlot == 1 && stateTicks == 12) {
                        spawnSpread(15, 15, 103, this, true, true);
                    }
                } else if (type == 99) {
                    if (skillSlot == 0) {
                        if (stateTicks == 10) {
                            spawnSpread(15, 15, 104, this, true, false);
                        }
                    } else if (skillSlot == 1 && stateTicks == 10) {
                        spawnSpread(15, 15, 104, this, true, true);
                    }
                } else if (type == 100) {
                    if (skillSlot == 0) {
                        if (stateTicks == 14) {
                            spawnSpread(15, 15, 105, this, true, false);
                        }
                    } else if (skillSlot == 1 && stateTicks == 14) {
                        spawnSpread(15, 15, 105, this, true, true);
                    }
                } else if (type == 89) {
                    // Type 89 uses fixed sizes: 25 for row 0's single shot, 15 for row 1's three.
                    if (skillSlot == 0) {
                        if (stateTicks == 7) {
                            spawnSpreadWide(25, 25, 106, 0, 1, 2, 3, 4, this, false, false);
                        }
                    } else if (skillSlot == 1 && stateTicks == 7) {
                        spawnSpreadWide(15, 15, 106, 0, 1, 2, 3, 4, this, false, true);
                    }
                }
                if (comboEntry(skillSlot, 2) != -1 && stateTicks == comboEntry(skillSlot, 1)) {
                    GameCanvas.playSkillShake(comboEntry(skillSlot, 1), comboEntry(skillSlot, 2), GameCanvas.skillShakeMagnitude);
                }
                if (animationDone) {
                    setState((byte) 0);
                    // Enemies cycle through their skills on every completed cast, with no combo
                    // window. setState only queues state 0, so the wrap limit is read from row 2.
                    skillSlot++;
                    if (skillSlot >= actionEntry(state, 2)) {
                        skillSlot = 0;
                    }
                }
                break;
            // Skill state ends with its animation.
            case 3:
                if (animationDone) {
                    setState((byte) 0);
                }
                break;
            // Hit reaction keeps the HP bar visible until the animation ends.
            case 4:
                hpBarTicks = 127;
                if (animationDone) {
                    setState((byte) 0);
                }
                break;
            // Enemy knockback ends after knockbackTime / 5 ticks; unlike the hero, bounds checks
            // do not cut it short.
            case 5:
                hpBarTicks = 127;
                if (stateTicks > knockbackTime / 5) {
                    setState((byte) 0);
                }
                break;
            case 6:
                if (animationDone) {
                    setState((byte) 7);
                }
                break;
            // The drops come from the death position, since hidden is only set after they spawn.
            case 7:
                if (animationDone) {
                    // type must be a valid index into killCounts. dropCount is the number of children
                    // spawned, and the default is 1.
                    GameCanvas.killCounts[type]++;
                    for (int i = 0; i < dropCount; i++) {
                        spawnDrop(this);
                    }
                    hidden = true;
                    // Without flag 32 the enemy waits in state 8 and respawns after 300 ticks;
                    // with it, resetToIdle retires it.
                    if (!hasFlag(32)) {
                        setState((byte) 8);
                        break;
                    }
                    // resetToIdle sets flags 4 and 64, and update skips actors with flag 64, so
                    // the enemy stays retired.
                    resetToIdle();
                }
                break;
            // The enemy stays hidden in this state until respawn clears hidden.
            case 8:
                if (stateTicks > 300) {
                    respawn();
                }
                break;
            default:
                break;
        }
        // A killing blow queues state 6; an action ending or the AI on the same tick must not
        // queue another.
        if (hasFlag(4) && state < 6) {
            setState((byte) 6);
        }
        // Stepped once per tick by update(), as for the player.
    }

    // Turns to face the attacker: up and down, left and right are opposites
    private void faceOpposite(Actor source) {
        // Compares the attacker's facing, not its position, so a hit from behind still turns the
        // victim to face the direction the attacker faces reversed.
        if (source.direction == DIR_LEFT) {
            direction = DIR_RIGHT;
            return;
        }
        if (source.direction == DIR_RIGHT) {
            direction = DIR_LEFT;
            return;
        }
        if (source.direction == DIR_DOWN) {
            direction = DIR_UP;
            return;
        }
        // Any facing other than 1, 2 or 3, including up, turns this actor down.
        direction = DIR_DOWN;
    }

    /**
     * Marks defeat and queues state 6 directly, without lowering stats[2].
     */
    public final void kill() {
        setFlag(4, true);
        setState((byte) 6);
    }

    /**
     * Returns an enemy to its spawn point for another life. setFlag(84, false) clears bits 4, 16
     * and 64, so the actor is no longer defeated, update runs it again and GameCanvas is notified;
     * hp and mp are refilled from their maximums.
     */
    private void respawn() {
        x = spawnX;
        y = spawnY;
        groundY = spawnGroundY;
        hpBarTicks = 0;
        currentSkill = null;
        lastAction = -1;
        removed = false;
        hit = false;
        lastHit = false;
        chasing = false;
        inputLocked = false;
        hitCooldown = 0;
        resetMovement();
        dashing = false;
        hidden = false;
        setState((byte) 0);
        setFlag(84, false);
        restoreHp();
        restoreMp();
    }

    /**
     * Creates the spark effect at the given point. onSpawn runs after the position is written
     * because, for type 128, initLines places the lines around x and y.
     */
    private static Actor spawnEffectAt(Actor source, int posX, int posY, int posGroundY) {
        Actor effect;
        (effect = GameCanvas.spawnActor(128, 7, false, source, null)).x = posX;
        effect.y = posY;
        effect.groundY = posGroundY;
        effect.onSpawn();
        return effect;
    }

    private void updateEffect() {
        animateEffect();
    }

    private void syncWithOwner() {
        // This mirrors the leader's side. When the leader's target is the player, skills 0 to 3
        // pick actions 0 to 3. Any other skill, or a non-player target, picks action 7. With no
        // target the action is left as it was.
        value |= leader.hasFlag(1) ? DIR_LEFT : DIR_RIGHT;
        // Flag 1 is set to the opposite of the leader's, so this actor is drawn mirrored against
        // it.
        setFlag(1, !leader.hasFlag(1));
        if (leader.target != null) {
            byte ownerSkill = leader.target.skillSlot;
            if (leader.target == player) {
                if (ownerSkill == 0) {
                    resetAction(0, true);
                    return;
                }
                if (ownerSkill == 1) {
                    resetAction(1, true);
                    return;
                }
                if (ownerSkill == 2) {
                    resetAction(2, true);
                    return;
                }
                if (ownerSkill == 3) {
                    resetAction(3, true);
                    return;
                }
                resetAction(7, true);
                return;
            }
            resetAction(7, true);
        }
    }

    /**
     * Moves by moveX and moveY each tick and, once the animation finishes, sets flags 4 and 64,
     * which stops further updates.
     */
    private void updateProjectile() {
        animateProjectile();
        if (animationDone) {
            setFlag(68, true);
        }
    }

    /**
     * Creates the type 129 damage number: stats[2] holds the amount paint shows, and hit marks a
     * bonus hit, which paint shows with an extra frame. It reads effect.leader right away, so
     * leader must be non-null after spawning.
     */
    public static Actor spawnHitEffect(Actor source, int value, boolean hit, boolean withEffect) {
        Actor effect;
        (effect = GameCanvas.spawnActor(129, 2, false, source, null)).stats[2] = (short) value;
        effect.hit = hit;
        effect.onSpawn();
        // Sides 0 and 2 are both horizontal, the left and right edges of the leader's hurt box for
        // its current frame.
        int offsetX = effect.leader.getHurtOffset(0, false);
        int offsetY = effect.leader.getHurtOffset(2, false);
        if (offsetX < 0) {
            offsetX = -offsetX;
        }
        if (offsetY < 0) {
            offsetY = -offsetY;
        }
        // If the leader's hit offset is over 80 pixels on either axis and its animation has flag 4,
        // the effect is placed at the player instead, 30 pixels to one side.
        if (offsetX <= 80 && offsetY <= 80 || (effect.leader.animation.flags & 4) == 0) {
            // spawnAt rolls 0 to 10 pixels of offset on each axis from the anchor.
            effect.spawnAt(effect.leader);
        } else {
            effect.spawnAt(player);
            if (player.hasFlag(1)) {
                effect.x -= 30;
            } else {
                effect.x += 30;
            }
        }
        effect.value |= effect.leader.hasFlag(1) ? DIR_LEFT : DIR_RIGHT;
        effect.setFlag(1, effect.leader.hasFlag(1));
        effect.groundY += 10;
        effect.y = effect.groundY - 46;
        // Restarts the current animation through resetAction, which for this non-fighter only sets
        // flag 1 when facing left.
        effect.resetAction(effect.getAnimation(), true);
        // withEffect adds a spark at the number's position, owned by the same leader.
        if (withEffect) {
            spawnEffectAt(effect.leader, effect.x, effect.y, effect.groundY);
        }
        return effect;
    }

    /**
     * Animation 2 switches to 0 after 4 ticks, and animation 0 is removed after 6 more. stateTicks
     * is reset by hand because resetAction alone is not relied on here.
     */
    private void updateHitEffect() {
        // Animation 2 shows first, then animation 0 for six ticks before the number retires
        // itself.
        switch (getAnimation()) {
            case 0:
                if (stateTicks == 6) {
                    setFlag(68, true);
                    stateTicks = 0;
                }
                break;
            case 2:
                if (stateTicks == 4) {
                    resetAction(0, true);
                    stateTicks = 0;
                }
                break;
            default:
                break;
        }
        // Stepped after the switch, so an animation restarted by resetAction shows its first frame
        // for one tick through holdFrame.
        advanceAnimation();
    }

    /**
     * Stores the entry point and target, prepares the transition and posts an event. A stage at or
     * past stageCount posts event 4; a different, non-negative stage sets stageChanged and posts
     * event 10; otherwise the map id is set directly and event 10 posted.
     */
    public static void changeMap(boolean reload, boolean transition, short stage, short mapId, int entryX, int entryY, int direction) {
        GameCanvas.entryX = entryX;
        GameCanvas.entryY = entryY;
        GameCanvas.targetMap = mapId;
        GameCanvas.targetStage = stage;
        GameCanvas.entryDirection = (byte) direction;
        GameCanvas.prepareTransition();
        // Mode 4, or 5 when reloading, with bit 2 added for a transition: a reload with transition
        // gives 7.
        int mode = 4;
        if (reload) {
            mode = 5;
        }
        if (transition) {
            mode |= 2;
        }
        if (stage >= GameCanvas.stageCount) {
            GameCanvas.getInstance().postEvent(4, mode, null);
            return;
        }
        if (GameCanvas.currentStage != stage && stage >= 0) {
            GameCanvas.stageChanged = true;
            GameCanvas.getInstance().postEvent(10, mode, null);
            return;
        }
        GameCanvas.mapId = mapId;
        GameCanvas.mapChanged = true;
        GameCanvas.getInstance().postEvent(10, mode, null);
    }

    /**
     * Runs at the start of each update: applies the queued state, then checks this actor for
     * hits.
     */
    private void updateStatus() {
        applyQueuedState();
        scanForTargets();
    }

    /**
     * Clears all six motion fields in one chained assignment.
     */
    private void resetMovement() {
        moveX = moveY = moveZ = pushX = pushY = pushZ = 0;
    }

    /**
     * Used for straight-flying effects, which ignore tiles and bounds.
     */
    private void animateProjectile() {
        x += moveX;
        y += moveY;
        advanceAnimation();
    }

    // The spark lines fade by 15 per tick, so the effect is removed once trailTicks runs out.
    private void animateEffect() {
        // The lines are advanced before the lifetime check, so the effect's last tick still moves
        // them once.
        updateLines();
        if (trailTicks <= 0) {
            resetToIdle();
        }
    }

    /**
     * Applies the action stored by setState, queueAction or applyActions. A negative queuedState
     * means nothing is pending. If actionEntry returns a negative value, the phase stays queued and
     * is tried again on a later call. Setting queuedState to -1 at the end makes each queued action
     * apply once.
     */
    private void applyQueuedState() {
        // Actors without an action table never change state this way.
        if (this.queuedState < 0 || this.actionTable == null) {
            return;
        }
        int action;
        if ((action = this.actionEntry(this.queuedState, 0)) >= 0) {
            this.chaseStarted = 0;
            this.stateTicks = 0;
            this.state = this.queuedState;
            // State 2 plays the combo row's animation, state 3 the skill row's animation plus the
            // cast itself, and every other state the animation in the action row's first column.
            if (this.state == 2) {
                this.criticalHit = false;
                this.resetAction(this.comboEntry(this.skillSlot, 0), this.canMove);
                // stats[19] acts as a percentage compared against a roll from randomRange(0, 99).
                if (GameCanvas.randomRange(0, 99) < this.stats[19]) {
                    this.criticalHit = true;
                    System.out.println("暴击了");
                    this.canAttack = true;
                }
                // The hero's combo row 3 never keeps canAttack.
                if (this.canAttack && this == Actor.player && this.skillSlot == 3) {
                    this.canAttack = false;
                }
            } else if (this.state == 3) {
                // Returning here leaves state already at 3 and stateTicks at 0 but keeps
                // queuedState, so the cast starts on a later call once confirmPending clears.
                if (GameCanvas.confirmPending) {
                    return;
                }
                this.resetAction(this.skillEntry(this.skillSlot, 0), this.canMove);
                // Only the hero pays mana and passes the cooldown and level checks; for other
                // actors payCost is false and the skill fires for free.
                this.useSkill(this.skillEntry(this.skillSlot, 1), this == Actor.player);
                this.skillCriticalHit = false;
                if (this.currentSkill != null) {
                    // When this actor has slot 7 but no leader, leader.sumEquipStats() is still
                    // called, so that combination needs a leader.
                    if (((this.leader != null && this.leader.skillEffects[7] != null) || this.skillEffects[7] != null) && GameCanvas.randomRange(0, 99) < this.leader.sumEquipStats()[14]) {
                        this.skillCriticalHit = true;
                    }
                }
            } else {
                this.resetAction(action, this.canMove);
            }
            // The loop flag comes from the state's row, not from the animation actually played.
            this.loopAnimation = (this.actionEntry(this.state, 1) == 1);
            // An attacker skips any target already in its actorsHit list, so clearing the list
            // lets the next action hit the same targets again.
            this.actorsHit.clear();
            this.queuedState = -1;
        }
    }

    /**
     * Like setState but records canMove, which becomes resetAction's restart flag; false lets an
     * animation that is already playing continue.
     */
    private void queueAction(byte newState, boolean canMove) {
        this.hitFreeze = 0;
        this.queuedState = newState;
        this.canMove = canMove;
    }

    /**
     * The AI uses this with applyNow so the new state takes effect in the same tick instead of at
     * the next update.
     */
    private void applyActions(byte newState, boolean applyNow) {
        this.hitFreeze = 0;
        this.queuedState = newState;
        this.canMove = true;
        if (applyNow) {
            applyQueuedState();
        }
    }

    /**
     * Only queues: state changes when applyQueuedState next runs, normally through updateStatus at
     * the start of the next update. Until then reads of state see the old value, which the combo
     * wrap code relies on.
     */
    public final void setState(byte newState) {
        this.hitFreeze = 0;
        this.queuedState = newState;
        this.canMove = true;
    }

    /**
     * Fighters and the hero get a facing-adjusted animation and flag 1 set or cleared by facing;
     * other actors play type unchanged and only ever set flag 1, never clear it.
     */
    public final void resetAction(int type, boolean restart) {
        this.hitFreeze = 0;
        if(!this.isFighter() && this != Actor.player) {
            if (this.direction == DIR_LEFT) {
                setFlag(1, true);
            }
            setAnimation(type, restart, true);
            setAction(type);
            return;
        }
        // Left and right both end on the same frame, and only flag 1 differs: direction 2 adds 2,
        // and direction 3 adds 3 then subtracts 1. For example, type 4 becomes 6 either way, with
        // flag 1 set only for left. DIR_UP leaves the type unchanged.
        type += direction;
        if (this.direction == DIR_LEFT) {
            type--;
            setFlag(1, true);
        } else {
            setFlag(1, false);
        }
        setAnimation(type, restart, true);
        setAction(type);
    }

    /**
     * Same mapping as resetAction but with an explicit facing that is also stored, and applied to
     * any actor.
     */
    private void resetActionFacing(int type, boolean restart, byte dirId) {
        type += dirId;
        this.direction = dirId;
        if(dirId == DIR_LEFT) {
            type--;
            setFlag(1, true);
        } else {
            setFlag(1, false);
        }
        setAnimation(type, restart, true);
        setAction(type);
    }

    // Each frame has 5 entries: a mask of which motion values are set, then moveX, moveY, pushX, pushY.
    private void setAction(int type) {
        // actionParams is indexed by animation number, five bytes per entry, so type 4 reads bytes
        // 20 to 24.
        final byte[] animFrames = this.animation.actionParams;
        final int offset = type * 5;
        final byte mask = animFrames[0 + offset];
        // State 5 ignores the table. type % 3 picks moveY +5, moveY -5, or moveX -5, and the
        // moveX case is mirrored when facing left.
        if (this.state == 5) {
            if(type%3 == 0) {
                this.moveY = 5;
            } else if(type%3 == 1) {
                this.moveY = -5;
            } else if(type%3 == 2) {
                this.moveX = -5;
                if(this.direction == DIR_LEFT || hasFlag(1)) {
                    this.moveX = (short)-this.moveX;
                }
            }
            // Knockback always clears both pushes, so no acceleration continues during it.
            this.pushX = 0;
            this.pushY = 0;
        } else {
            if((mask & 1) != 0) {
                this.moveX = animFrames[1 + offset];
                // Only moveX is mirrored for left facing; pushX is used as stored.
                if(this.direction == DIR_LEFT || hasFlag(1)) {
                    this.moveX = (short) -this.moveX;
                }
            }
            if((mask & 2) != 0) {
                this.moveY = animFrames[2 + offset];
            }
            if((mask & 4) != 0) {
                this.pushX = animFrames[3 + offset];
            }
            if((mask & 8) != 0) {
                this.pushY = animFrames[4 + offset];
            }
            if((this.value & DIR_UP) != 0 && (mask & 2) != 0) {
                this.moveY = (short) -this.moveY;
            }
        }
        // Every action change zeroes moveZ, so a rise or fall in progress no longer carries its
        // speed.
        this.moveZ = 0;
    }

    // Checks the active actors of the opposing side for a hit against this actor.
    private void scanForTargets() {
        Actor actor = null;
        // This actor is the one being hit: every active actor is tested as a possible attacker,
        // comparing the attacker's hit box with this actor's hurt box.
        for (int i = 0; i < GameCanvas.activeList.size; i++) {
            actor = (Actor) GameCanvas.activeList.get(i);
            boolean ownSide = (this.animation.flags & 4) != 0;
            boolean otherSide = (actor.animation.flags & 4) != 0;
            // A hit needs all of these: no cooldown, bit 8 set in this animation's format, the two
            // actors differing in format bit 4 (opposite sides), the other actor within a 240 by
            // 320 range, and overlapping frame bounds. An actor already marked hit skips the
            // block below and keeps scanning.
            if (actor != this && this.hitCooldown <= 0 && (this.animation.flags & 8) != 0 && (ownSide ^ otherSide) && inRectRange(actor.x, actor.groundY, this.x, this.groundY, 240, 320) && overlaps(actor.getFrameBoundsA(actor.hasFlag(1)), this.getFrameBoundsB(this.hasFlag(1)))) {
                // If this attacker already struck this actor during its current action, the whole
                // scan ends rather than trying later attackers.
                if (actor.actorsHit.indexOf(this) != -1) {
                    return;
                }
                // Only the first overlapping attacker per tick is recorded; once hit is set,
                // target is not overwritten.
                if (!this.hit) {
                    this.hit = true;
                    this.target = actor;
                    if (!actor.onPath) {
                        actor.actorsHit.add(this);
                    }
                    // Only this entry of GameCanvas.effectActors is left with active set; every
                    // other entry is cleared.
                    if (GameCanvas.effectActors.indexOf(this) != -1) {
                        for (int j = 0; j < GameCanvas.effectActors.size; ++j) {
                            ((Actor) GameCanvas.effectActors.get(j)).lastHit = false;
                        }
                        this.lastHit = true;
                    }
                    // Hits by the player or by an actor whose leader is the player raise
                    // comboCount, and maxCombo keeps the highest value reached.
                    if (actor == Actor.player || actor.leader == Actor.player) {
                        // The combo counter restarts its timer and both combo display actors
                        // replay their animations on each counted hit.
                        GameCanvas.comboTimer = 0;
                        GameCanvas.comboCount++;
                        GameCanvas.comboNumberActor.resetAction(6, true);
                        GameCanvas.comboLabelActor.resetAction(1, true);
                        if (GameCanvas.comboCount > GameCanvas.maxCombo) {
                            GameCanvas.maxCombo = GameCanvas.comboCount;
                        }
                    }
                    // With a chance of counterPercents[0] percent, the player strikes back at the
                    // attacker. The attacker is marked hit by the player, gets a knockbackTime of 50 and
                    // sets the stun flag.
                    if (this == Actor.player && SkillState.counterLearned && GameCanvas.randomRange(0, 99) < SkillState.counterPercents[0]) {
                        this.target.hit = true;
                        this.target.target = Actor.player;
                        if (!Actor.player.onPath) {
                            Actor.player.actorsHit.add(this.target);
                        }
                        if (GameCanvas.effectActors.indexOf(this.target) != -1) {
                            for (int k = 0; k < GameCanvas.effectActors.size; ++k) {
                                ((Actor) GameCanvas.effectActors.get(k)).lastHit = false;
                            }
                            this.target.lastHit = true;
                        }
                        GameCanvas.comboTimer = 0;
                        GameCanvas.comboCount++;
                        GameCanvas.comboNumberActor.resetAction(6, true);
                        GameCanvas.comboLabelActor.resetAction(1, true);
                        if (GameCanvas.comboCount > GameCanvas.maxCombo) {
                            GameCanvas.maxCombo = GameCanvas.comboCount;
                        }
                        // Knockback on the attacker takes effect when its own update applies the
                        // counter damage.
                        this.target.knockback = true;
                        this.target.knockbackTime = 50;
                        // The flag is consumed in attackTarget by the next damage whose attacker
                        // is the hero, which is this counter, scaling it by counterPercents[1]
                        // percent.
                        SkillState.powerStrikePending = true;
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Clears the AI back to phase 0 with no attack chosen.
     */
    private void resetAiState() {
        this.stateTicks = 0;
        this.chaseStarted = 0;
        this.aiAttackState = -1;
        this.aiState = 0;
    }

    /**
     * Sets aiState 0, faces the hero and applies idle at once.
     */
    private void setIdleState() {
        this.stateTicks = 0;
        this.aiState = 0;
        this.direction = this.directionTo(Actor.player);
        this.applyActions((byte) 0, true);
    }

    /**
     * setWaitState and setPatrolState are the same except for aiState, 1 and 4; updateAi ends both
     * after 18 ticks.
     */
    private void setWaitState() {
        this.stateTicks = 0;
        this.aiState = 1;
        this.direction = this.directionTo(Actor.player);
        this.applyActions((byte) 0, true);
    }

    private void setPatrolState() {
        this.stateTicks = 0;
        this.aiState = 4;
        this.direction = this.directionTo(Actor.player);
        this.applyActions((byte) 0, true);
    }

    /**
     * Ignored when no attack was chosen. Walks back to the spawn point at about six pixels per
     * tick.
     */
    private void setRetreatState() {
        if (this.aiAttackState == -1) {
            return;
        }
        this.applyActions((byte) 1, true);
        this.stateTicks = 0;
        this.aiState = 5;
        this.targetX = this.spawnX;
        this.targetY = this.spawnGroundY;
        // moveTowardTarget divides the distance by this, so each tick covers roughly six pixels.
        this.stepDivisor = 6;
        this.direction = this.directionTo(this.spawnX, this.spawnGroundY);
    }

    private void setAttackState() {
        this.aiState = 2;
        this.stateTicks = 0;
        // There is a 10% chance of using slot 3, with skillSlot chosen from the 3-byte groups of
        // skillTable. For example, a length of 9 gives skillSlot 0 to 2. When slot 2's count is 1
        // or less, skillSlot keeps its previous value.
        if (this.skillTable != null && GameCanvas.randomRange(0, 99) < 10) {
            this.aiAttackState = 3;
            this.skillSlot = (byte) GameCanvas.randomRange(0, this.skillTable.length / 3 - 1);
        } else {
            this.aiAttackState = 2;
            final int rowCount;
            if ((rowCount = this.actionEntry(this.aiAttackState, 2)) > 1) {
                this.skillSlot = (byte) GameCanvas.randomRange(0, rowCount - 1);
            }
        }
    }

    private void setStrikeState() {
        // While the player is in state 6, nothing changes, so aiState stays 2.
        if (Actor.player.state != 6) {
            this.applyActions(this.aiAttackState, true);
            this.aiState = 3;
            this.direction = this.directionTo(Actor.player);
        }
    }

    /**
     * Walks toward the given point at about four pixels per tick, slower than the retreat.
     */
    private void setMoveToState(final int targetX, final int targetY) {
        this.applyActions((byte) 1, true);
        this.stateTicks = 0;
        this.aiState = 6;
        this.targetX = (short) targetX;
        this.targetY = (short) targetY;
        this.stepDivisor = 4;
        this.direction = this.directionTo(Actor.player);
    }

    /**
     * True within 15 pixels of the spawn point on both axes.
     */
    private boolean isNearSpawn() {
        int dx = this.x - this.spawnX;
        int dy = this.groundY - this.spawnGroundY;
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        return dy < 16 && dx < 16;
    }

    /**
     * Square range from rangeScore: a reach byte of 5 gives 50 by 50 around this actor.
     */
    private boolean isTargetReachable(Actor actor, final int slot, final int index) {
        int rangeScore = this.rangeScore(slot, index);
        return this.isInRange(actor, rangeScore, rangeScore);
    }

    /**
     * Measures from this actor's spawn point, not its current position, within 240 by 320.
     */
    private boolean isVisibleTo(final Actor actor) {
        return inRectRange(this.spawnX, this.spawnGroundY, actor.x, actor.groundY, 240, 320);
    }

    // Steps toward the stored origin, one axis at a time; returns true once there.
    private boolean moveTowardTarget() {
        int steps;
        // steps is the distance divided by stepDivisor, so arrival is reported once less than one
        // step remains. For example, a distance of 20 at speed 6 gives 3 steps and moveX = dx / 3.
        // When the chosen axis rounds to zero, the axis switches for the next call. Facing follows
        // the player, not the direction of motion.
        if ((steps = MathUtil.distance(Math.abs(this.targetX - this.x), Math.abs(this.targetY - this.groundY)) / this.stepDivisor) > 0) {
            // Facing always turns toward the hero on the x axis, even during the retreat.
            this.direction = Actor.player.x - this.x < 0 ? DIR_LEFT : DIR_RIGHT;
            this.setFlag(1, this.direction == DIR_LEFT);
            if (this.moveAlongX) {
                this.moveX = (short) ((this.targetX - this.x) / steps);
                this.moveY = 0;
                if (this.moveX == 0) {
                    this.moveAlongX = !this.moveAlongX;
                }
            } else {
                this.moveX = 0;
                this.moveY = (short) ((this.targetY - this.groundY) / steps);
                if (this.moveY == 0) {
                    this.moveAlongX = !this.moveAlongX;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Slot 3 reads the skill row's column 2 and slot 2 the combo row's column 4, times ten; any
     * other slot gives 0.
     */
    private int rangeScore(int slot, int index) {
        int score = 0;
        if (slot == 3) {
            score = this.skillEntry(index, 2) * 10;
        } else if (slot == 2) {
            score = this.comboEntry(index, 4) * 10;
        }
        return score;
    }

    /**
     * Only states 0 and 1 take part. A nonzero mode holds aiState 2 in place on the general
     * path. Types 0x2C and 0x62 to 0x64 use a shorter branch: they strike 85% of the time when in
     * reach, and never retreat or move.
     */
    private void updateAi(int mode) {
        boolean longRange = false;
        if (this.aiAttackState >= 0) {
            // A reach byte of 7 or more, 70 pixels or more, marks the chosen action as long range.
            longRange = (this.rangeScore(this.aiAttackState, this.skillSlot) >= 70);
        }
        if (this.type == 0x2C || this.type == 0x62 || this.type == 0x63 || this.type == 0x64) {
            if (this.state == 0 || this.state == 1) {
                if (this.aiState == 0) {
                    if (this.stateTicks >= 2) {
                        if (this.isVisibleTo(Actor.player)) {
                            // For these types, a long-range attack with the hero within 30 by 30
                            // picks a new attack about 80% of the time before the normal roll.
                            if (longRange && this.isInRange(Actor.player, 30, 30) && GameCanvas.randomRange(0, 99) < 80) {
                                this.setAttackState();
                                return;
                            }
                            // Otherwise about 80% pick an attack and the rest wait.
                            if (GameCanvas.randomRange(0, 99) < 80) {
                                if (Actor.player.state != 6) {
                                    this.setAttackState();
                                    return;
                                }
                                // While the player is in state 6, the actor waits a random stateTicks of
                                // 0 to 4 ticks before trying again.
                                this.stateTicks = (short) GameCanvas.randomRange(0, 4);
                                return;
                            } else {
                                this.setWaitState();
                            }
                        }
                    }
                } else if (this.aiState == 1) {
                    // Waiting lasts 18 ticks before the scan starts again.
                    if (this.stateTicks >= 18) {
                        this.setIdleState();
                        return;
                    }
                } else {
                    if (this.aiState == 2) {
                        // Out of reach, these types go straight back to idle instead of moving
                        // toward the hero.
                        if (this.isTargetReachable(Actor.player, this.aiAttackState, this.skillSlot)) {
                            if (GameCanvas.randomRange(0, 99) < 85) {
                                this.setStrikeState();
                                return;
                            }
                            this.setIdleState();
                            return;
                        } else {
                            this.setIdleState();
                            return;
                        }
                    } else if (this.aiState == 3) {
                        if (this.state == 0) {
                            this.setIdleState();
                            return;
                        }
                    } else if (this.aiState == 4) {
                        if (this.state == 0) {
                            this.setIdleState();
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
            return;
        }
        // General enemies; unlike the short branch they can retreat home and walk toward the hero.
        if (this.state == 0 || this.state == 1) {
            if (this.aiState == 0) {
                if (this.stateTicks >= 2) {
                    if (this.isVisibleTo(Actor.player)) {
                        if (longRange && this.isInRange(Actor.player, 30, 30) && GameCanvas.randomRange(0, 99) < -1) {
                            this.setRetreatState();
                            return;
                        }
                        if (GameCanvas.randomRange(0, 99) < 80) {
                            if (Actor.player.state != 6) {
                                this.setAttackState();
                                return;
                            }
                            this.stateTicks = (short) GameCanvas.randomRange(0, 4);
                            return;
                        } else {
                            this.setWaitState();
                        }
                    } else {
                        // Out of sight, the actor heads home unless it is within 15 pixels of its
                        // spawn point; setRetreatState does nothing while aiAttackState is still
                        // -1.
                        if (!this.isNearSpawn()) {
                            this.setRetreatState();
                        }
                    }
                }
            } else if (this.aiState == 1) {
                if (this.stateTicks >= 18) {
                    this.setIdleState();
                    return;
                }
            } else {
                if (this.aiState == 2) {
                    // Mode 1, used during knockback, leaves an actor that has chosen an attack
                    // holding in phase 2.
                    if (mode == 0) {
                        if (this.isTargetReachable(Actor.player, this.aiAttackState, this.skillSlot)) {
                            if (GameCanvas.randomRange(0, 99) < 55) {
                                this.setStrikeState();
                                return;
                            }
                            this.setIdleState();
                            return;
                        } else {
                            // Out of reach for 10 ticks, the actor walks toward the hero's current
                            // position.
                            if (this.stateTicks >= 10) {
                                GameCanvas.randomRange(0, 99);
                                this.setMoveToState(Actor.player.x, Actor.player.groundY);
                                return;
                            }
                        }
                    }
                } else if (this.aiState == 3) {
                    if (this.state == 0) {
                        this.setIdleState();
                        return;
                    }
                } else if (this.aiState == 4) {
                    // Patrol flips the movement axis at random on about half of its ticks.
                    if (GameCanvas.randomRange(0, 1) == 0) {
                        this.moveAlongX = !this.moveAlongX;
                    }
                    if (this.state == 0 && this.stateTicks >= 18) {
                        this.setIdleState();
                        return;
                    }
                } else {
                    if (this.aiState == 5) {
                        // The retreat goes on only while the player is out of sight or attacking
                        // is not set.
                        if (!this.isVisibleTo(Actor.player) || !this.animationDone) {
                            if (this.moveTowardTarget()) {
                                this.setIdleState();
                                return;
                            }
                            return;
                        }
                    } else if (this.aiState == 6) {
                        // The walk ends when its move animation finishes or the target is reached;
                        // on arrival about 70% go idle, about 15% patrol and the rest wait.
                        if (this.animationDone) {
                            this.setIdleState();
                            return;
                        }
                        if (!this.moveTowardTarget()) {
                            return;
                        }
                        if (GameCanvas.randomRange(0, 99) < 70) {
                            this.setIdleState();
                            return;
                        }
                        if (GameCanvas.randomRange(0, 99) < 50) {
                            this.setPatrolState();
                            return;
                        }
                    } else {
                        return;
                    }
                    this.setWaitState();
                }
            }
        }
    }

    /**
     * Only sets flag 4 once stats[2] is at or below 0; the state change is left to the callers.
     */
    private void checkDefeat() {
        if (this.stats[2] <= 0) {
            this.setFlag(4, true);
        }
    }

    /**
     * stats[18] holds the level. Actors with format bit 4 use the level formula. For example,
     * level 5 gives stats[4] = stats[22] + 150, or stats[22] + 900 with flag 0x100. When refill is
     * true, stats[2] and stats[3] are refilled to their maximums.
     */
    public final void applyLevel(final int actorLevel, final boolean refill) {
        final int[] sumStats;
        this.stats[18] = (short) actorLevel;
        // The refill path runs updateStats before equipment and type stats, so for the hero every
        // refill call adds another round of level gains.
        if (refill) {
            this.updateStats(this.stats[18]);
        }
        // Equipment totals fill stats 11 to 17 for every actor.
        this.applyEquipStats();
        if ((this.animation.flags & 0x4) != 0) {
            this.setTypeStats(actorLevel);
            this.updateStats(this.stats[18]);
            // The type's stats[30], [31], [34] and [35] arm the effects its hits pass on.
            this.attachStatEffects();
            // Type 42 at level 3: stats[6] is 11 and stats[7] 8, giving stats[0] = 61, stats[1] =
            // 50 + 200 + 8 = 258 and stats[4] = 300 + 130 = 430. Fighters never set stats[5] here.
            this.stats[0] = (short) (50 + this.stats[6]);
            this.stats[1] = (short) (50 + this.stats[24] + this.stats[7]);
            this.stats[4] = (short) (this.stats[22] + (this.stats[18] * 10 + 100));
            // A shot sharing its caster's stats keeps the caster's boss maximum.
            if (((leader != null && leader.stats == stats ? leader : this).flags & 0x100) != 0) {
                this.stats[1] = (short) (50 + this.stats[24] + this.stats[7] * 2);
                // Level 5 type 42 with flag 0x100: stats[4] = 300 + 150 * 6 = 1200.
                this.stats[4] = (short) (this.stats[22] + (this.stats[18] * 10 + 100) * 6);
            }
        } else {
            // The non-fighter branch, used by the hero, combines base stats 6 to 10 with the
            // totals returned by c.sumStats.
            sumStats = c.sumStats();
            this.stats[0] = (short) (50 + this.stats[6] * 4 + this.stats[7]);
            this.stats[1] = (short) (50 + this.stats[7] * 4 + this.stats[6]);
            // stats[8] = 12 and stats[9] = 4 with no bonus give stats[4] = 16 * 5 + 150 = 230.
            this.stats[4] = (short) ((this.stats[8] + this.stats[9]) * 5 + 150 + sumStats[0]);
            this.stats[5] = (short) ((this.stats[8] + this.stats[10]) * 5 + 150 + sumStats[1]);
            // stats[7] * 1000 / 1500 / 1000 is 0 for any stats[7] below 1500, so in that range the
            // value is 5 plus the bonus.
            this.stats[19] = (short) (this.stats[7] * 1000 / 1500 / 1000 + 5 + sumStats[4]);
            this.stats[20] = (short) (this.stats[7] * 1000 / 1500 / 1000 + 5 + sumStats[5]);
            this.stats[21] = (short) sumStats[6];
            // Level 10 with no bonus gives stats[23] = 70.
            this.stats[23] = (short) (20 + this.stats[18] * 5 + sumStats[2]);
            this.stats[25] = (short) (this.stats[6] + SkillState.defenseBoost + sumStats[3]);
            this.stats[26] = (short) (SkillState.fireResistBoost + 10);
            this.stats[27] = (short) (SkillState.iceResistBoost + 10);
            this.stats[32] = SkillState.stunChanceResist;
            this.stats[33] = SkillState.stunTimeResist;
            this.stats[36] = SkillState.effect8ChanceResist;
            this.stats[37] = SkillState.effect8TimeResist;
        }
        // The percentage stats 19, 20 and 21 are capped at 100 and stats[25] at 1000 in both
        // branches.
        if (this.stats[19] > 100) {
            this.stats[19] = 100;
        }
        if (this.stats[20] > 100) {
            this.stats[20] = 100;
        }
        if (this.stats[21] > 100) {
            this.stats[21] = 100;
        }
        if (this.stats[25] > 1000) {
            this.stats[25] = 1000;
        }
        // Current mp and hp are cut down to the new maximums before any refill.
        if (this.stats[3] > this.stats[5]) {
            this.stats[3] = this.stats[5];
        }
        if (this.stats[2] > this.stats[4]) {
            this.stats[2] = this.stats[4];
        }
        if (refill) {
            this.stats[2] = this.stats[4];
            this.stats[3] = this.stats[5];
        }
        // Only while keepNextLevelExp is false does the hero's next threshold follow the new level
        // through expForLevel.
        if (this == Actor.player && !this.keepNextLevelExp) {
            GameCanvas.nextLevelExp = expForLevel(actorLevel);
        }
    }

    /**
     * Copies the equipment totals in a fixed mapping: totals 0, 1, 4, 5, 6, 2 and 3 go to stats 11
     * to 17 in that order.
     */
    private void applyEquipStats() {// copies the equipment totals into the stat table
        final short[] sumEquipStats = this.sumEquipStats();
        this.stats[11] = sumEquipStats[0];
        this.stats[12] = sumEquipStats[1];
        this.stats[13] = sumEquipStats[4];
        this.stats[14] = sumEquipStats[5];
        this.stats[15] = sumEquipStats[6];
        this.stats[16] = sumEquipStats[2];
        this.stats[17] = sumEquipStats[3];
    }

    // Fills stat slots 22..37 with the preset for this actor's type, scaled by level.
    private void setTypeStats(int level) {
        // Several types share a preset: 43, 55 and 95; 42 and 96; 45, 76 and 91; 98 and 103; 99
        // and 104; 100 and 105; 89 and 106. Type 42 at level 10 gets stats[23] = 50.
        switch (type) {
            case 42:
                stats[22] = 300;
                stats[23] = (short) (5 * level);
                stats[24] = 200;
                stats[25] = 400;
                stats[26] = 15;
                stats[27] = 25;
                stats[28] = (short) level;
                stats[29] = (short) level;
                stats[30] = 25;
                stats[31] = 10;
                stats[32] = 25;
                stats[33] = 40;
                stats[34] = 50;
                stats[35] = 20;
                stats[36] = 50;
                stats[37] = 40;
                break;

            case 43:
                stats[22] = 200;
                stats[23] = (short) (2 * level);
                stats[24] = 100;
                stats[25] = 50;
                stats[26] = 90;
                stats[27] = 10;
                stats[28] = (short) (5 * level);
                stats[29] = 0;
                stats[30] = 30;
                stats[31] = 15;
                stats[32] = 50;
                stats[33] = 20;
                stats[34] = 60;
                stats[35] = 20;
                stats[36] = 20;
                stats[37] = 20;
                break;

            case 44:
                stats[22] = 400;
                stats[23] = (short) (5 * level);
                stats[24] = 400;
                stats[25] = 800;
                stats[26] = 20;
                stats[27] = 70;
                stats[28] = 0;
                stats[29] = 0;
                stats[30] = 80;
                stats[31] = 45;
                stats[32] = 80;
                stats[33] = 70;
                stats[34] = 80;
                stats[35] = 50;
                stats[36] = 100;
                stats[37] = 100;
                break;

            case 45:
                stats[22] = 250;
                stats[23] = (short) (6 * level);
                stats[24] = 200;
                stats[25] = 600;
                stats[26] = 30;
                stats[27] = 30;
                stats[28] = (short) level;
                stats[29] = (short) level;
                stats[30] = 60;
                stats[31] = 15;
                stats[32] = 40;
                stats[33] = 60;
                stats[34] = 60;
                stats[35] = 35;
                stats[36] = 50;
                stats[37] = 60;
                break;

            case 46:
                stats[22] = 300;
                stats[23] = (short) (5 * level);
                stats[24] = 250;
                stats[25] = 300;
                stats[26] = 10;
                stats[27] = 90;
                stats[28] = (short) level;
                stats[29] = (short) (4 * level);
                stats[30] = 50;
                stats[31] = 30;
                stats[32] = 90;
                stats[33] = 50;
                stats[34] = 70;
                stats[35] = 35;
                stats[36] = 50;
                stats[37] = 50;
                break;

            // Types 48 and 49 differ only in stats 26 and 27, which are swapped.
            case 48:
                stats[22] = 50;
                stats[23] = (short) (5 * level);
                stats[24] = 100;
                stats[25] = 50;
                stats[26] = 10;
                stats[27] = 0;
                stats[28] = (short) level;
                stats[29] = (short) level;
                stats[30] = 5;
                stats[31] = 5;
                stats[32] = 5;
                stats[33] = 5;
                stats[34] = 5;
                stats[35] = 5;
                stats[36] = 5;
                stats[37] = 5;
                break;

            case 49:
                stats[22] = 50;
                stats[23] = (short) (5 * level);
                stats[24] = 100;
                stats[25] = 50;
                stats[26] = 0;
                stats[27] = 10;
                stats[28] = (short) level;
                stats[29] = (short) level;
                stats[30] = 5;
                stats[31] = 5;
                stats[32] = 5;
                stats[33] = 5;
                stats[34] = 5;
                stats[35] = 5;
                stats[36] = 5;
                stats[37] = 5;
                break;

            case 51:
                stats[22] = 100;
                stats[23] = (short) (7 * level);
                stats[24] = 50;
                stats[25] = 200;
                stats[26] = 0;
                stats[27] = 40;
                stats[28] = (short) level;
                stats[29] = (short) level;
                stats[30] = 10;
                stats[31] = 10;
                stats[32] = 5;
                stats[33] = 30;
                stats[34] = 50;
                stats[35] = 10;
                stats[36] = 50;
                stats[37] = 30;
                break;

            case 52:
                stats[22] = 150;
                stats[23] = (short) (6 * level);
                stats[24] = 200;
                stats[25] = 500;
                stats[26] = 5;
                stats[27] = 50;
                stats[28] = (short) level;
                stats[29] = (short) (2 * level);
                stats[30] = 25;
                stats[31] = 15;
                stats[32] = 30;
                stats[33] = 30;
                stats[34] = 25;
                stats[35] = 15;
                stats[36] = 10;
                stats[37] = 40;
                break;

            case 54:
                stats[22] = 300;
                stats[23] = (short) (3 * level);
                stats[24] = 250;
                stats[25] = 300;
                stats[26] = 10;
                stats[27] = 90;
                stats[28] = (short) level;
                stats[29] = (short) (2 * level);
                stats[30] = 50;
                stats[31] = 30;
                stats[32] = 90;
                stats[33] = 50;
                stats[34] = 70;
                stats[35] = 35;
                stats[36] = 50;
                stats[37] = 50;
                break;

            case 55:
                stats[22] = 200;
                stats[23] = (short) (2 * level);
                stats[24] = 100;
                stats[25] = 50;
                stats[26] = 90;
                stats[27] = 10;
                stats[28] = (short) (5 * level);
                stats[29] = 0;
                stats[30] = 30;
                stats[31] = 15;
                stats[32] = 50;
                stats[33] = 20;
                stats[34] = 60;
                stats[35] = 20;
                stats[36] = 20;
                stats[37] = 20;
                break;

            case 56:
                stats[22] = 50;
                stats[23] = (short) (5 * level);
                stats[24] = 50;
                stats[25] = 200;
                stats[26] = 20;
                stats[27] = 20;
                stats[28] = (short) level;
                stats[29] = (short) level;
                stats[30] = 5;
                stats[31] = 10;
                stats[32] = 5;
                stats[33] = 15;
                stats[34] = 40;
                stats[35] = 10;
                stats[36] = 40;
                stats[37] = 10;
                break;

            case 57:
                stats[22] = 100;
                stats[23] = (short) (5 * level);
                stats[24] = 100;
                stats[25] = 50;
                stats[26] = 10;
                stats[27] = 0;
                stats[28] = (short) (2 * level);
                stats[29] = (short) level;
                stats[30] = 40;
                stats[31] = 20;
                stats[32] = 30;
                stats[33] = 10;
                stats[34] = 10;
                stats[35] = 10;
                stats[36] = 5;
                stats[37] = 10;
                break;

            case 58:
                stats[22] = 50;
                stats[23] = (short) (5 * level);
                stats[24] = 100;
                stats[25] = 50;
                stats[26] = 10;
                stats[27] = 10;
                stats[28] = (short) level;
                stats[29] = (short) level;
                stats[30] = 15;
                stats[31] = 5;
                stats[32] = 10;
                stats[33] = 10;
                stats[34] = 15;
                stats[35] = 10;
                stats[36] = 10;
                stats[37] = 5;
                break;

            case 76:
                stats[22] = 250;
                stats[23] = (short) (6 * level);
                stats[24] = 200;
                stats[25] = 600;
                stats[26] = 30;
                stats[27] = 30;
                stats[28] = (short) level;
                stats[29] = (short) level;
                stats[30] = 60;
                stats[31] = 15;
                stats[32] = 40;
                stats[33] = 60;
                stats[34] = 60;
                stats[35] = 35;
                stats[36] = 50;
                stats[37] = 60;
                break;

            case 87:
                stats[22] = 100;
                stats[23] = (short) (5 * level);
                stats[24] = 80;
                stats[25] = 250;
                stats[26] = 0;
                stats[27] = 50;
                stats[28] = (short) level;
                stats[29] = (short) (2 * level);
                stats[30] = 50;
                stats[31] = 15;
                stats[32] = 40;
                stats[33] = 30;
                stats[34] = 20;
                stats[35] = 10;
                stats[36] = 40;
                stats[37] = 20;
                break;

            case 88:
                stats[22] = 100;
                stats[23] = (short) (5 * level);
                stats[24] = 80;
                stats[25] = 250;
                stats[26] = 0;
                stats[27] = 50;
                stats[28] = (short) (2 * level);
                stats[29] = (short) level;
                stats[30] = 50;
                stats[31] = 15;
                stats[32] = 40;
                stats[33] = 30;
                stats[34] = 20;
                stats[35] = 10;
                stats[36] = 40;
                stats[37] = 20;
                break;

            case 89:
                stats[22] = 50;
                stats[23] = (short) (5 * level);
                stats[24] = 70;
                stats[25] = 100;
                stats[26] = 40;
                stats[27] = 5;
                stats[28] = (short) level;
                stats[29] = (short) level;
                stats[30] = 10;
                stats[31] = 15;
                stats[32] = 50;
                stats[33] = 50;
                stats[34] = 10;
                stats[35] = 30;
                stats[36] = 15;
                stats[37] = 50;
                break;

            case 90:
                stats[22] = 200;
                stats[23] = (short) (6 * level);
                stats[24] = 180;
                stats[25] = 400;
                stats[26] = 15;
                stats[27] = 50;
                stats[28] = (short) level;
                stats[29] = (short) level;
                stats[30] = 30;
                stats[31] = 15;
                stats[32] = 50;
                stats[33] = 50;
                stats[34] = 30;
                stats[35] = 20;
                stats[36] = 60;
                stats[37] = 60;
                break;

            case 91:
                stats[22] = 250;
                stats[23] = (short) (6 * level);
                stats[24] = 200;
                stats[25] = 600;
                stats[26] = 30;
                stats[27] = 30;
                stats[28] = (short) level;
                stats[29] = (short) level;
                stats[30] = 60;
                stats[31] = 15;
                stats[32] = 40;
                stats[33] = 60;
                stats[34] = 60;
                stats[35] = 35;
                stats[36] = 50;
                stats[37] = 60;
                break;

            case 92:
                stats[22] = 300;
                stats[23] = (short) (4 * level);
                stats[24] = 250;
                stats[25] = 300;
                stats[26] = 10;
                stats[27] = 90;
                stats[28] = (short) level;
                stats[29] = (short) (3 * level);
                stats[30] = 50;
                stats[31] = 30;
                stats[32] = 90;
                stats[33] = 50;
                stats[34] = 70;
                stats[35] = 35;
                stats[36] = 50;
                stats[37] = 50;
                break;

            case 93:
                stats[22] = 300;
                stats[23] = (short) (6 * level);
                stats[24] = 250;
                stats[25] = 300;
                stats[26] = 10;
                stats[27] = 90;
                stats[28] = (short) level;
                stats[29] = (short) (4 * level);
                stats[30] = 50;
                stats[31] = 30;
                stats[32] = 90;
                stats[33] = 50;
                stats[34] = 70;
                stats[35] = 35;
                stats[36] = 50;
                stats[37] = 50;
                break;

            case 94:
                stats[22] = 200;
                stats[23] = (short) level;
                stats[24] = 100;
                stats[25] = 50;
                stats[26] = 90;
                stats[27] = 10;
                stats[28] = (short) (5 * level);
                stats[29] = 0;
                stats[30] = 30;
                stats[31] = 15;
                stats[32] = 50;
                stats[33] = 20;
                stats[34] = 60;
                stats[35] = 20;
                stats[36] = 20;
                stats[37] = 20;
                break;

            case 95:
                stats[22] = 200;
                stats[23] = (short) (2 * level);
                stats[24] = 100;
                stats[25] = 50;
                stats[26] = 90;
                stats[27] = 10;
                stats[28] = (short) (5 * level);
                stats[29] = 0;
                stats[30] = 30;
                stats[31] = 15;
                stats[32] = 50;
                stats[33] = 20;
                stats[34] = 60;
                stats[35] = 20;
                stats[36] = 20;
                stats[37] = 20;
                break;

            case 96:
                stats[22] = 300;
                stats[23] = (short) (5 * level);
                stats[24] = 200;
                stats[25] = 400;
                stats[26] = 15;
                stats[27] = 25;
                stats[28] = (short) level;
                stats[29] = (short) level;
                stats[30] = 25;
                stats[31] = 10;
                stats[32] = 25;
                stats[33] = 40;
                stats[34] = 50;
                stats[35] = 20;
                stats[36] = 50;
                stats[37] = 40;
                break;

            case 98:
                stats[22] = 300;
                stats[23] = (short) (3 * level);
                stats[24] = 200;
                stats[25] = 600;
                stats[26] = 10;
                stats[27] = 80;
                stats[28] = 0;
                stats[29] = (short) (4 * level);
                stats[30] = 50;
                stats[31] = 45;
                stats[32] = 100;
                stats[33] = 100;
                stats[34] = 50;
                stats[35] = 15;
                stats[36] = 100;
                stats[37] = 100;
                break;

            case 99:
                stats[22] = 350;
                stats[23] = (short) (3 * level);
                stats[24] = 150;
                stats[25] = 600;
                stats[26] = 80;
                stats[27] = 10;
                stats[28] = (short) (4 * level);
                stats[29] = 0;
                stats[30] = 30;
                stats[31] = 30;
                stats[32] = 100;
                stats[33] = 100;
                stats[34] = 60;
                stats[35] = 30;
                stats[36] = 100;
                stats[37] = 100;
                break;

            case 100:
                stats[22] = 250;
                stats[23] = (short) (5 * level);
                stats[24] = 150;
                stats[25] = 300;
                stats[26] = 50;
                stats[27] = 50;
                stats[28] = (short) (3 * level);
                stats[29] = (short) (3 * level);
                stats[30] = 40;
                stats[31] = 60;
                stats[32] = 100;
                stats[33] = 100;
                stats[34] = 80;
                stats[35] = 45;
                stats[36] = 100;
                stats[37] = 100;
                break;

            case 103:
                stats[22] = 300;
                stats[23] = (short) (3 * level);
                stats[24] = 200;
                stats[25] = 600;
                stats[26] = 10;
                stats[27] = 80;
                stats[28] = 0;
                stats[29] = (short) (4 * level);
                stats[30] = 50;
                stats[31] = 45;
                stats[32] = 100;
                stats[33] = 100;
                stats[34] = 50;
                stats[35] = 15;
                stats[36] = 100;
                stats[37] = 100;
                break;

            case 104:
                stats[22] = 350;
                stats[23] = (short) (3 * level);
                stats[24] = 150;
                stats[25] = 600;
                stats[26] = 80;
                stats[27] = 10;
                stats[28] = (short) (4 * level);
                stats[29] = 0;
                stats[30] = 30;
                stats[31] = 30;
                stats[32] = 100;
                stats[33] = 100;
                stats[34] = 60;
                stats[35] = 30;
                stats[36] = 100;
                stats[37] = 100;
                break;

            case 105:
                stats[22] = 250;
                stats[23] = (short) (5 * level);
                stats[24] = 150;
                stats[25] = 300;
                stats[26] = 50;
                stats[27] = 50;
                stats[28] = (short) (3 * level);
                stats[29] = (short) (3 * level);
                stats[30] = 40;
                stats[31] = 60;
                stats[32] = 100;
                stats[33] = 100;
                stats[34] = 80;
                stats[35] = 45;
                stats[36] = 100;
                stats[37] = 100;
                break;

            case 106:
                stats[22] = 50;
                stats[23] = (short) (5 * level);
                stats[24] = 70;
                stats[25] = 100;
                stats[26] = 40;
                stats[27] = 5;
                stats[28] = (short) level;
                stats[29] = (short) level;
                stats[30] = 10;
                stats[31] = 15;
                stats[32] = 50;
                stats[33] = 50;
                stats[34] = 10;
                stats[35] = 30;
                stats[36] = 15;
                stats[37] = 50;
                break;

            case 107:
                stats[22] = 400;
                stats[23] = (short) (2 * level);
                stats[24] = 400;
                stats[25] = 800;
                stats[26] = 20;
                stats[27] = 70;
                stats[28] = (short) (3 * level);
                stats[29] = (short) (3 * level);
                stats[30] = 80;
                stats[31] = 45;
                stats[32] = 80;
                stats[33] = 70;
                stats[34] = 80;
                stats[35] = 50;
                stats[36] = 100;
                stats[37] = 100;
                break;

            // Types not listed, such as 22, get this preset.
            default:
                // slots 28 and 29 are left as they are
                stats[22] = 300;
                stats[23] = (short) (5 * level);
                stats[24] = 150;
                stats[25] = 300;
                stats[26] = 15;
                stats[27] = 25;
                stats[30] = 25;
                stats[31] = 10;
                stats[32] = 25;
                stats[33] = 40;
                stats[34] = 50;
                stats[35] = 20;
                stats[36] = 50;
                stats[37] = 40;
                break;
        }
    }

    // The player gains on slots 6..10 (with skill bonuses); other actors get slots 6..8 set from level.
    private void updateStats(short level) {
        // The hero's branch adds, so each call stacks another set of gains onto the current
        // values.
        if (this == player) {
            // For the player, level only chooses the base gain for slot 6: 8 when it equals 1,
            // otherwise 4. Example: level 1 with stunRate 2 raises slot 6 by 10.
            if (level == 1)
                stats[6] += (short) (8 + SkillState.stunRate);
            else
                stats[6] += (short) (4 + SkillState.stunRate);

            // stats[8] gains a flat 4 per call, so ten level-ups add 40.
            stats[7] += (short) (4 + SkillState.poisonRate);
            stats[8] += 4;
            stats[9] += SkillState.burnRate;
            stats[10] += SkillState.freezeRate;
        } else {
            // This branch assigns instead of adding, so repeated calls with the same level give
            // the same values. Slots 9 and 10 are left untouched. The arithmetic runs in int
            // before narrowing: level 3 gives 11, 8 and 8, and level -1 gives -1, 0 and 0. Slot
            // 6 wraps once level exceeds 10921, because 2 + 3 * 10922 = 32768.
            stats[6] = (short) (2 + 3 * level);
            stats[7] = (short) (2 + 2 * level);
            stats[8] = (short) (2 + 2 * level);
        }
    }

    // Returns {damage, 1 if the bonus hit was applied}
    private int[] computeDamage(final Actor target) {
        // target.stats[1] must be nonzero here, and again for parentRatio, or the integer division throws
        // ArithmeticException.
        final int attackRatio = this.stats[0] * 100 / target.stats[1];
        // defense is the target's stats[25]; the hero's shield adds 10 to it only in the
        // basic-attack branch.
        int defense = target.stats[25];
        int bonusHit = 0;
        int fire;
        int ice;
        int damage;
        if (this.currentSkill != null) {
            // Any actor with a currentSkill must also have a leader. This branch reads the leader's
            // stats, and the currentSkill supplies the base attack.
            final int parentRatio = this.leader.stats[0] * 100 / target.stats[1];
            // Half the skill amount goes through calcStat with parentRatio in mode 2, then with
            // the target's defence in mode 3.
            int base = GameCanvas.calcStat(GameCanvas.calcStat(this.currentSkill.getAmount() / 2, parentRatio, 2, true, true), defense, 3, false, false);
            // Fire and ice come from the leader's stats 28 and 29 against the target's resistances
            // 26 and 27, floored at 0.
            fire = GameCanvas.calcStat(this.leader.stats[28], target.stats[26], 2, false, true);
            if (fire < 0) {
                fire = 0;
            }
            ice = GameCanvas.calcStat(this.leader.stats[29], target.stats[27], 2, false, true);
            if (ice < 0) {
                ice = 0;
            }
            // The skill crit adds a third: 90 becomes 120.
            if (this.skillCriticalHit) {
                base += base / 3;
                bonusHit = 1;
                this.skillCriticalHit = false;
            }
            damage = base + fire + ice;
            if (damage <= 0) {
                damage = 1;
            }
        }
        else {
            if (target == Actor.player && SkillState.shieldActive) {
                defense += 10;
            }
            // Basic attacks start from half of stats[23], scaled by attackRatio.
            final int base = GameCanvas.calcStat(this.stats[23] / 2, attackRatio, 2, true, true);
            int boosted;
            // The hero's guard passes the base through calcStat once more with 20.
            if (this == Actor.player && SkillState.guardActive) {
                boosted = GameCanvas.calcStat(base, 20, 2, true, true);
            }
            else {
                boosted = base;
            }
            damage = GameCanvas.calcStat(boosted, defense, 3, false, false);
            fire = GameCanvas.calcStat(this.stats[28], target.stats[26], 2, false, true);
            if (fire < 0) {
                fire = 0;
            }
            ice = GameCanvas.calcStat(this.stats[29], target.stats[27], 2, false, true);
            if (ice < 0) {
                ice = 0;
            }
            // A basic crit adds a third of the damage after defence: 60 becomes 80.
            if (this.criticalHit) {
                damage += damage / 3;
                bonusHit = 1;
                this.criticalHit = false;
            }
            // A fighter attacker announces each component of at least a quarter of the hero's
            // maximum hp; one without flag 0x100 below level 20 adds no fire or ice to its damage.
            if ((this.animation.flags & 0x4) != 0x0) {
                if ((this.flags & 0x100) == 0x0) {
                    if (this.stats[18] >= 20) {
                        if (damage >= Actor.player.stats[4] / 4) {
                            GameCanvas.showMessage(new StringBuffer().append("\u53d7\u5230").append(damage).append("\u70b9\u7269\u7406\u4f24\u5bb3").toString(), 16711680);
                        }
                        if (fire >= Actor.player.stats[4] / 4) {
                            GameCanvas.showMessage(new StringBuffer().append("\u53d7\u5230").append(fire).append("\u70b9\u706b\u7130\u4f24\u5bb3").toString(), 16711680);
                        }
                        if (ice >= Actor.player.stats[4] / 4) {
                            GameCanvas.showMessage(new StringBuffer().append("\u53d7\u5230").append(ice).append("\u70b9\u51b0\u971c\u4f24\u5bb3").toString(), 16711680);
                        }
                        damage = damage + fire + ice;
                    }
                    else if (damage >= Actor.player.stats[4] / 4) {
                        GameCanvas.showMessage(new StringBuffer().append("\u53d7\u5230").append(damage).append("\u70b9\u7269\u7406\u4f24\u5bb3").toString(), 16711680);
                    }
                }
                else {
                    if (damage >= Actor.player.stats[4] / 4) {
                        GameCanvas.showMessage(new StringBuffer().append("\u53d7\u5230").append(damage).append("\u70b9\u7269\u7406\u4f24\u5bb3").toString(), 16711680);
                    }
                    if (fire >= Actor.player.stats[4] / 4) {
                        GameCanvas.showMessage(new StringBuffer().append("\u53d7\u5230").append(fire).append("\u70b9\u706b\u7130\u4f24\u5bb3").toString(), 16711680);
                    }
                    if (ice >= Actor.player.stats[4] / 4) {
                        GameCanvas.showMessage(new StringBuffer().append("\u53d7\u5230").append(ice).append("\u70b9\u51b0\u971c\u4f24\u5bb3").toString(), 16711680);
                    }
                    damage = damage + fire + ice;
                }
            }
            else {
                damage = damage + fire + ice;
            }
            if (damage <= 0) {
                damage = 1;
            }
        }
        // The result is lowered by a random 0 to an eighth: 80 becomes 70 to 80.
        return new int[] { damage + GameCanvas.randomRange(-(damage / 8), 0), bonusHit };
    }

    /**
     * Called by the victim as attackTarget(target, this), so attacker is the stored target. The
     * damage is halved when the victim's stats[20] roll succeeds, scaled once by a pending power
     * strike, floored at 1, dealt unless the victim is inputLocked, and shown as a number.
     */
    private static void attackTarget(final Actor attacker, final Actor target) {
        final int[] result = attacker.computeDamage(target);
        int damage = result[0];
        // stats[20] acts as the victim's percentage chance to halve the blow.
        if (GameCanvas.randomRange(0, 99) < target.stats[20]) {
            damage /= 2;
        }
        // Power strike (powerStrikePending) is a one-shot multiplier taken from counterPercents[1] as a percent,
        // and it is cleared after use.
        if (attacker == Actor.player && SkillState.powerStrikePending) {
            damage = damage * SkillState.counterPercents[1] / 100;
            SkillState.powerStrikePending = false;
        }
        // The floor of 1 applies after halving, so 1 halves to 0 and comes back to 1.
        if (damage <= 0) {
            damage = 1;
        }
        // A target with inputLocked set loses no stats[2] and gives no life steal, but the number is still
        // displayed below.
        if (!target.inputLocked) {
            if (attacker == Actor.player && SkillState.lifeStealLearned) {
                // Life steal heals the hero by that percent of the dealt damage: 200 at 10% heals
                // 20.
                Actor.player.heal(damage * SkillState.lifeStealPercent / 100);
            }
            target.takeDamage(damage);
        }
        // This runs after takeDamage, so map 47 inflates only the displayed number, not the
        // damage dealt.
        if (GameCanvas.mapId == 47 && attacker == Actor.player) {
            damage += GameCanvas.randomRange(9999, 11000);
        }
        // The bonus-hit marker from computeDamage travels to the number as its hit flag.
        spawnHitEffect(target, damage, result[1] == 1, true);
    }

    /**
     * Also records the previous threshold. Level 1 needs 120, and each later level adds level * 60
     * + 60 to the current threshold: level 2 needs 300 and level 3 needs 540.
     */
    private static int expForLevel(final int level) {
        if (level == 1) {
            GameCanvas.prevLevelExp = 0;
            return 120;
        }
        GameCanvas.prevLevelExp = GameCanvas.nextLevelExp;
        return GameCanvas.nextLevelExp + level * 60 + 60;
    }

    /**
     * Four experience per level of the defeated actor.
     */
    private int killExperience() {
        return this.stats[18] * 4;
    }

    private static void addExperience(final int amount) {
        // On map 47, experience is never changed here.
        if (GameCanvas.mapId != 47) {
            GameCanvas.experience += amount;
        }
    }

    /**
     * At level 99 experience is pinned to the threshold. Otherwise one level is gained per call
     * once experience reaches the threshold, so a large gain levels up over several ticks, since
     * experience is never subtracted.
     */
    private boolean tryLevelUp() {
        if (this.stats[18] >= 99) {
            GameCanvas.experience = GameCanvas.nextLevelExp;
            return false;
        }
        if (GameCanvas.experience >= GameCanvas.nextLevelExp) {
            ++this.stats[18];
            if (this.stats[18] <= 99) {
                ++GameCanvas.statPoints;
                ++GameCanvas.skillPoints;
                ++SkillState.sectionOneLevel;
            }
            // updateStats runs once here and applyLevel is called without refill, so the gains are
            // added exactly once per level.
            updateStats(this.stats[18]);
            // keepNextLevelExp is off only while the level call runs.
            this.keepNextLevelExp = false;
            this.applyLevel(this.stats[18], false);
            this.keepNextLevelExp = true;
            // The level-up effect is type 132, which onSpawn places on the hero.
            final Actor effect = GameCanvas.spawnActor(132, 0, false, Actor.player, (Unit)null);
            effect.init();
            effect.onSpawn();
            restoreHp();
            restoreMp();
            return true;
        }
        return false;
    }

    /**
     * Sets current hp to its maximum.
     */
    private void restoreHp() {
        this.stats[2] = this.stats[4];
    }

    /**
     * Sets current mp to its maximum.
     */
    private void restoreMp() {
        this.stats[3] = this.stats[5];
    }

    public final void heal(final int amount) {
        // The compound assignment narrows to short, so a sum past 32767 wraps negative before the
        // cap is checked.
        this.stats[2] += amount;
        if (this.stats[2] >= this.stats[4]) {
            this.stats[2] = this.stats[4];
        }
    }

    /**
     * stats[2] never drops below 0. Only the player's death sets playerDown.
     */
    public final void takeDamage(final int amount) {
        // The subtraction narrows to short before the floor at 0 is applied.
        this.stats[2] -= amount;
        if (this.stats[2] < 0) {
            this.stats[2] = 0;
        }
        if (this == Actor.player && this.stats[2] <= 0) {
            GameCanvas.playerDown = true;
        }
    }

    /**
     * Caps at stats[5]; like heal, a negative amount lowers the value with no floor.
     */
    public final void gainMp(final int amount) {
        this.stats[3] += amount;
        if (this.stats[3] >= this.stats[5]) {
            this.stats[3] = this.stats[5];
        }
    }

    /**
     * Floors at 0, so a cost above the current mp just empties it.
     */
    private void spendMp(final int amount) {
        this.stats[3] -= amount;
        if (this.stats[3] < 0) {
            this.stats[3] = 0;
        }
    }

    /**
     * The side checks keep 10 pixels inside leftBound and rightBound; the top and bottom checks
     * use the bounds themselves.
     */
    private static boolean nearLeftEdge(final int x) {
        if (x < GameCanvas.leftBound + 10) {
            return true;
        }
        return false;
    }

    private static boolean nearRightEdge(final int x) {
        if (x > GameCanvas.rightBound - 10) {
            return true;
        }
        return false;
    }

    private static boolean aboveTop(final int y) {
        if (y < GameCanvas.topBound) {
            return true;
        }
        return false;
    }

    private static boolean belowBottom(final int y) {
        if (y > GameCanvas.bottomBound) {
            return true;
        }
        return false;
    }

    /**
     * Integrates one tick of motion with clamps: effect slot 3 halves velocity, then the map
     * width, the hero's side bounds, the top and bottom bounds and tiles from probeTile can each
     * block an axis.
     */
    private void updatePhysics() {
        // The halving repeats on every tick the effect lasts, so a velocity nothing resets decays
        // 20, 10, 5, 2, 1, 0.
        if (this.hasEffect(3, true)) {
            this.moveX /= 2;
            this.moveY /= 2;
        }
        // Look-ahead positions are taken before any clamp, so the checks below test where the
        // actor would go.
        final int nextX = this.x + this.moveX + this.pushX;
        final int nextY = this.groundY + this.moveY + this.pushZ;
        int canMoveX = 1;
        int canMoveY = 1;
        // This hard clamp to 10..mapWidth-10 checks the current x, not nextX, so it catches an
        // actor already out of range.
        if (this.x < 10) {
            this.x = 10;
            this.pushX = 0;
            this.moveX = 0;
        }
        else if (this.x > GameCanvas.mapWidth - 10) {
            this.x = GameCanvas.mapWidth - 10;
            this.pushX = 0;
            this.moveX = 0;
        }
        if (nearLeftEdge(nextX) && this == Actor.player) {
            this.x = GameCanvas.leftBound + 10;
            canMoveX = 0;
        }
        else if (nearRightEdge(nextX) && this == Actor.player) {
            this.x = GameCanvas.rightBound - 10;
            canMoveX = 0;
        }
        if (aboveTop(nextY)) {
            this.groundY = GameCanvas.topBound + 1;
            canMoveY = 0;
        }
        else if (belowBottom(nextY)) {
            this.groundY = GameCanvas.bottomBound - 1;
            canMoveY = 0;
        }
        // A -1 result blocks: tileY tests the vertical move at the current x, tileX the horizontal
        // move at the current ground line.
        final int tileY = probeTile(this.x, nextY);
        final int tileX = probeTile(nextX, this.groundY);
        // A -1 tile stops vertical motion and clears its velocity. A horizontal -1 only skips the
        // move and keeps moveX and pushX.
        if (tileY == -1 && (this.moveY != 0 || this.pushZ != 0)) {
            this.pushZ = 0;
            this.moveY = 0;
            canMoveY = 0;
        }
        // A blocked horizontal move keeps its velocity, so the actor keeps pushing against the
        // tile on later ticks.
        if (tileX == -1 && (this.moveX != 0 || this.pushX != 0)) {
            canMoveX = 0;
        }
        // pushX is folded into moveX only when the move is allowed, so acceleration also pauses
        // while blocked.
        if (canMoveX != 0) {
            this.moveX += this.pushX;
            this.x += this.moveX;
        }
        // moveZ accumulates pushY and moves y apart from the ground line groundY. y also
        // follows moveY so that it rides along with the ground.
        this.moveZ += this.pushY;
        // When the ground move is blocked, only the lift offset moves y.
        this.y += this.moveZ + (canMoveY != 0 ? this.moveY : (short)0);
        if (canMoveY != 0) {
            this.groundY += this.moveY;
        }
        // land on the ground line while falling
        if (this.y >= this.groundY && this.moveZ > 0) {
            this.y = this.groundY;
        }
    }

    /**
     * Per-spawn setup after placement: resets the drop count and script state, finds this actor's
     * path and drop table, runs initPlayer for types that need a scene, then gives fighters their
     * tables, skills and level.
     */
    public final void init() {
        this.dropCount = 1;
        this.triggerFired = false;
        this.inputLocked = false;
        this.scriptRow = 0;
        // If no id matches, scriptIndex is left as it was. scriptRow is reset to 0, not -1.
        for (int i = 0; i < GameCanvas.scriptOwnerIds.size; ++i) {
            if (((Short)GameCanvas.scriptOwnerIds.get(i)).shortValue() == this.index) {
                this.scriptIndex = i;
                break;
            }
        }
        // dropTable likewise keeps its previous value when no table has this type.
        for (int j = 0; j < GameCanvas.dropTables.length; ++j) {
            if (GameCanvas.dropTables[j].type == this.type) {
                this.dropTable = GameCanvas.dropTables[j].data;
                break;
            }
        }
        // initPlayer runs whenever GameCanvas.needsScene reports true for this type.
        if (GameCanvas.needsScene(this.type)) {
            this.initPlayer();
        }
        // The listed types skip animation setup entirely, and 128 only resets its animation state.
        switch (this.type) {
            // These types set themselves up in onSpawn or their update case.
            case 20:
            case 54:
            case 55:
            case 69:
            case 76:
            case 82:
            case 83:
            case 84:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 133:
            case 134:
            case 129:
            case 136:
            case 2:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 15: {
                break;
            }
            // Type 128 only resets its animation cursors here; its lines come from onSpawn.
            case 128: {
                this.resetState();
                break;
            }
            default: {
                // Fighters face up, reset their AI and, without a currentSkill, get the archer
                // tables unless their type picks another set below.
                if ((this.animation.flags & 0x4) != 0x0) {
                    this.direction = Actor.DIR_UP;
                    this.resetAiState();
                    if (this.currentSkill == null) {
                        this.actionTable = Actor.archerActions;
                        this.comboTable = Actor.ARCHER_COMBOS;
                        switch (this.type) {
                            case 22:
                            case 42:
                            case 43:
                            case 44:
                            case 45:
                            case 46: {
                                // The grunt tables give three combo rows to cycle.
                                this.actionTable = Actor.gruntActions;
                                this.comboTable = Actor.GRUNT_COMBOS;
                                // These types drop two children on death (dropCount is the drop count).
                                this.dropCount = 2;
                                break;
                            }
                            case 51:
                            case 52:
                            case 87:
                            case 88:
                            case 90: {
                                this.actionTable = Actor.archerAltActions;
                                this.comboTable = Actor.ARCHER_COMBOS;
                                break;
                            }
                            case 89: {
                                this.actionTable = Actor.bossActions;
                                this.comboTable = Actor.BOSS_COMBOS;
                                break;
                            }
                            case 98:
                            case 99:
                            case 100: {
                                this.actionTable = Actor.bossAltActions;
                                this.comboTable = Actor.BOSS_COMBOS;
                                break;
                            }
                        }
                        if (this.skillTable != null) {
                            // skillTable holds triples, and the middle byte of each is an
                            // index into GameCanvas.skillTemplates.
                            for (int k = 0; k < this.skillTable.length / 3; ++k) {
                                this.addSkill(GameCanvas.skillTemplates[this.skillTable[k * 3 + 1]]);
                            }
                        }
                        // A first patrol point of 0 falls back to level 1.
                        if (this.patrolPoints[0] == 0) {
                            // Level 1 with a refill.
                            this.applyLevel(1, true);
                        }
                        else {
                            this.applyLevel(this.patrolPoints[0], true);
                        }
                    }
                    else {
                        // Actors with a currentSkill apply the level in stats[18].
                        this.applyLevel(this.stats[18], true);
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * Clears bits 4, 8, 16 and 64 (92 = 64 + 16 + 8 + 4), so a pooled actor comes back alive and
     * updating, and GameCanvas is notified; then types 128 and 132 get their own placement.
     */
    public final void onSpawn() {
        this.setFlag(92, false);
        switch (this.type) {
            case 128: {
                this.initLines();
                break;
            }
            case 132: {
                // Type 132 starts on the player with its ground line equal to y, so it neither
                // falls nor floats.
                this.x = Actor.player.x;
                this.y = Actor.player.y;
                this.groundY = this.y;
                break;
            }
            case 6:
            case 129: {
                break;
            }
        }
    }

    /**
     * When animation 0 has finished, sets difficulty4 and switches to state 1 at once.
     */
    public final void tryFinish() {
        if (this.getAnimation() == 0 && this.animationDone) {
            GameCanvas.difficulty4 = true;
            this.applyActions((byte) 1, true);
        }
    }

    public final void update() {
        // Flag 64 stops all updating except for type 136. actorsStopped stops every actor.
        if (!GameCanvas.actorsStopped && (!hasFlag(64) || type == 136)) {
            // With debugMode on, only an actor whose index equals debugActorIndex goes on.
            if (GameCanvas.debugMode && index != GameCanvas.debugActorIndex) {
                return;
            }
            // While a confirmation is pending only type 15 keeps updating, and its case clears
            // confirmPending when its animation ends.
            if (GameCanvas.confirmPending && type != 15) {
                return;
            }
            // Pause while the hit freeze runs
            if (freezeTicks > 0) {
                freezeTicks--;
                return;
            }

            // Only the player acts while an event is blocking
            if (GameCanvas.eventActive && type != 1) {
                advanceAnimation();
                return;
            }

            // waitingActorIndex points into GameCanvas.activeSprites. Once an action finishes outside a
            // chase, the held slot is stepped once and released. Setting -1 prevents a second
            // step.
            if (!chasing && animationDone && waitingActorIndex != -1) {
                // Releases the parked script holder once the action has finished, whether or not a
                // chase ever ran.
                GameCanvas.activeSprites[waitingActorIndex].skipStep();
                waitingActorIndex = -1;
            }

            // Move toward the chase target
            if (chasing) {
                int displacementX = Math.abs(targetX - x);
                // The chase measures against y, not groundY, and snaps groundY to y as it moves.
                int displacementY = Math.abs(targetY - y);
                if (displacementX <= 0 && displacementY <= 0) {
                    chasing = false;
                    chaseFacesLeft = false;
                    if (waitingActorIndex != -1) {
                        GameCanvas.activeSprites[waitingActorIndex].skipStep();
                        waitingActorIndex = -1;
                    }
                } else {
                    // Set the chase animation on the first tick of pursuit
                    if (chaseStarted == 0) {
                        setAnimation(chaseAnimation, true, true);
                        if (chaseFacesLeft) {
                            setFlag(1, true);
                        }
                        chaseStarted = 1;
                    }
                    // A zero stepDivisor throws; the step is skipped then
                    int stepFactor = 0;
                    try {
                        // Each step covers 1/stepFactor of the remaining gap on both axes, using
                        // integer division. For example, if distance returns 50 and stepDivisor is 5,
                        // stepFactor is 10, and a 30-unit gap on X closes by 3.
                        stepFactor = MathUtil.distance(displacementX, displacementY) / stepDivisor;
                    } catch (Exception ignored) {
                    }
                    // A stepFactor of 0 (distance below stepDivisor, or a zero stepDivisor) leaves the
                    // position unchanged this tick. An axis whose gap is smaller than stepFactor
                    // also moves 0.
                    if (stepFactor > 0) {
                        // Both axes use the same divisor, so they close their gaps in proportion
                        // and arrive together.
                        x += (targetX - x) / stepFactor;
                        y += (targetY - y) / stepFactor;
                        groundY = y;
                    }
                }
                // Velocities are zeroed while chasing so physics later in the tick adds no walking
                // on top of the chase.
                moveX = 0;
                moveY = 0;

                // With flag 8 or inputLocked the chaser only applies its queued state and
                // animates; stateTicks is counted here because the normal path below is skipped.
                if (hasFlag(8) || inputLocked) {
                    applyQueuedState();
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
                return;
            }

            // Every remaining type applies its queued state and scans for hits before its own
            // logic.
            updateStatus();

            switch (type) {

                // Type 2 ends after 100 ticks.
                case 2:
                    if (stateTicks > 100) {
                        resetToIdle();
                    }
                    break;

                // Drops run their own launch, landing and pickup logic.
                case 6:
                    updateDrop();
                    break;

                // Every hero type uses the same update.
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
                    updatePlayer();
                    break;

                case 8:
                    if (getAnimation() == 0) {
                        if (stateTicks > effectLifetime) {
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
                            // level.
                            projectile.stats = stats;
                            projectile.spawnNear(this, true);
                            projectile.applyLevel(stats[18], false);
                            projectile.x = x;
                            // Later strikes start lower: tick 11 starts at groundY + 93, tick 98
                            // at groundY + 354.
                            projectile.y = groundY + (stateTicks + 20) * 3;
                            projectile.groundY = projectile.y;
                            GameCanvas.focusActor = projectile;
                            GameCanvas.setCameraX(GameCanvas.focusActor.x, 0, 0, false);
                            GameCanvas.setCameraY(GameCanvas.focusActor.y, 0, 0, false);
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
                            projectile.spawnNear(this, true);
                            projectile.applyLevel(stats[18], false);
                            // Horizontal offset: the first one centered, the others at random
                            if (stateTicks == 31) {
                                projectile.x = x;
                            } else {
                                projectile.x = x + GameCanvas.randomRange(-60, 60);
                            }
                            // The second series uses stateTicks * 3, so tick 31 also starts at
                            // groundY + 93.
                            projectile.y = groundY + stateTicks * 3;
                            projectile.groundY = projectile.y;
                        }
                        break;
                    }
                    // In any other animation, tick 4 sets difficulty 1, and when the animation
                    // ends about 40% of the time a type 2 child is left at this spot.
                    if (stateTicks == 4) {
                        GameCanvas.difficulty = 1;
                    }
                    if (animationDone) {
                        if (GameCanvas.randomRange(0, 99) < 40) {
                            Actor child = GameCanvas.spawnActor(2, 1, true, this, null);
                            child.setFlag(1, false);
                            child.stats = stats;
                            child.spawnNear(this, true);
                            child.applyLevel(stats[18], false);
                            child.x = x;
                            child.y = groundY;
                            child.groundY = child.y;
                        }
                        resetToIdle();
                    }
                    break;

                case 9:
                    if (getAnimation() == 0) {
                        direction = DIR_DOWN;
                        if (stateTicks > effectLifetime) {
                            resetToIdle();
                            break;
                        }
                        // Column 1:
                        Actor proj = GameCanvas.spawnActor(9, 1, true, this, null);
                        proj.setFlag(1, false);
                        proj.stats = stats;
                        proj.spawnNear(this, true);
                        proj.applyLevel(stats[18], false);
                        proj.x = GameCanvas.randomRange(0, 480);
                        proj.y = y - 10;
                        proj.moveX = (short) GameCanvas.randomRange(-2, 2);
                        proj.moveY = (short) GameCanvas.randomRange(25, 80);
                        proj.moveZ = proj.moveY;

                        // Column 2:
                        Actor proj2 = GameCanvas.spawnActor(9, 1, true, this, null);
                        proj2.setFlag(1, false);
                        proj2.stats = stats;
                        proj2.spawnNear(this, true);
                        proj2.applyLevel(stats[18], false);
                        proj2.x = GameCanvas.randomRange(0, 480);
                        proj2.y = y - 10;
                        proj2.moveX = (short) GameCanvas.randomRange(-2, 2);
                        proj2.moveY = (short) GameCanvas.randomRange(25, 80);
                        proj2.moveZ = proj2.moveY;

                        // Column 3:
                        Actor proj3 = GameCanvas.spawnActor(9, 1, true, this, null);
                        proj3.setFlag(1, false);
                        proj3.stats = stats;
                        proj3.spawnNear(this, true);
                        proj3.applyLevel(stats[18], false);
                        proj3.x = GameCanvas.randomRange(0, 480);
                        proj3.y = y - 10;
                        proj3.moveX = (short) GameCanvas.randomRange(-2, 2);
                        proj3.moveY = (short) GameCanvas.randomRange(25, 80);
                        proj3.moveZ = proj3.moveY;
                        break;
                    }
                    if (getAnimation() == 1) { // movement
                        // Each drop in animation 1 moves itself, and a roll above 90 stops it and
                        // switches to one of animations 2 to 4.
                        int roll = GameCanvas.randomRange(0, 99);
                        if (stateTicks > 50) {
                            resetToIdle();
                            break;
                        }
                        if (roll > 90) {
                            moveX = 0;
                            moveY = 0;
                            moveZ = moveY;
                            switch (GameCanvas.randomRange(0, 2)) {
                                case 0:
                                    resetAction(2, true);
                                    break;
                                case 1:
                                    resetAction(3, true);
                                    break;
                                case 2:
                                    resetAction(4, true);
                                    break;
                                default:
                                    break;
                            }
                            stateTicks = 0;
                            break;
                        }
                        x += moveX;
                        y += moveY;
                        groundY = y;
                        break;
                    }
                    // The landed animations end after 100 ticks.
                    if ((getAnimation() == 2 || getAnimation() == 3 || getAnimation() == 4) && stateTicks > 100) {
                        resetToIdle();
                    }
                    break;

                case 10:
                    if (getAnimation() == 0) {
                        moveX = 0;
                        // Animation 0 only sets a downward velocity of 8; movement starts when
                        // animation 1 takes over.
                        moveZ = 8;
                        moveY = moveZ;
                        if (animationDone) {
                            resetAction(1, true);
                        }
                        break;
                    }
                    if (getAnimation() == 1) {
                        x += moveX;
                        y += moveY;
                        groundY = y;
                        if (stateTicks > effectLifetime) {
                            resetToIdle();
                        }
                    }
                    break;

                case 11:
                    if (getAnimation() == 0) {
                        if (stateTicks > effectLifetime) {
                            resetToIdle();
                            break;
                        }
                        // Spawns come every third tick. The side alternates because multiples of 3
                        // alternate between even and odd: tick 0 spawns at x - 20, tick 3 at
                        // x + 20, tick 6 at x - 20. Y advances 7 per tick, so tick 6 lands
                        // at groundY + 42.
                        if (stateTicks % 3 == 0) {
                            Actor proj = GameCanvas.spawnActor(11, 1, true, this, null);
                            proj.setFlag(1, false);
                            proj.stats = stats;
                            proj.spawnNear(this, true);
                            proj.applyLevel(stats[18], false);
                            proj.x = stateTicks % 2 == 0 ? x - 20 : x + 20;
                            proj.y = groundY + stateTicks * 7;
                            proj.groundY = proj.y;
                        }
                        break;
                    }
                    if (animationDone) {
                        resetToIdle();
                    }
                    break;

                case 12:
                    if (getAnimation() == 0) {
                        if (stateTicks > effectLifetime) {
                            resetToIdle();
                            break;
                        }
                        // Tick 6 spawns both of the first two kinds, and tick 42 all three.
                        if (stateTicks % 2 == 0) {
                            Actor projectile = GameCanvas.spawnActor(55, 0, true, this, null);
                            projectile.setFlag(1, false);
                            projectile.stats = stats;
                            projectile.spawnNear(this, true);
                            projectile.applyLevel(stats[18], false);
                            projectile.x = x + GameCanvas.randomRange(-120, 120);
                            projectile.groundY = groundY + GameCanvas.randomRange(-160, 160);
                            projectile.y = projectile.groundY;
                        }
                        if (stateTicks % 3 == 0) {
                            Actor projectile = GameCanvas.spawnActor(95, 0, true, this, null);
                            projectile.setFlag(1, false);
                            projectile.stats = stats;
                            projectile.spawnNear(this, true);
                            projectile.applyLevel(stats[18], false);
                            projectile.x = x + GameCanvas.randomRange(-120, 120);
                            projectile.y = groundY + GameCanvas.randomRange(-160, 160);
                            projectile.groundY = projectile.y;
                        }
                        if (stateTicks % 7 == 0) {
                            Actor projectile = GameCanvas.spawnActor(12, 1, true, this, null);
                            projectile.setFlag(1, false);
                            projectile.stats = stats;
                            projectile.spawnNear(this, true);
                            projectile.applyLevel(stats[18], false);
                            projectile.x = x + GameCanvas.randomRange(-120, 120);
                            projectile.y = groundY + GameCanvas.randomRange(-160, 160);
                            projectile.groundY = projectile.y;
                        }
                        break;
                    }
                    if (animationDone) {
                        resetToIdle();
                    }
                    break;

                // Ends the confirmation started by opcode 50 once its animation plays through.
                case 15:
                    if (animationDone) {
                        GameCanvas.confirmPending = false;
                        GameCanvas.exitRequested = false;
                        resetToIdle();
                    }
                    break;

                case 20:
                    // Stick to the leader while it stays active
                    x = leader.x;
                    y = leader.y;
                    groundY = leader.groundY;
                    // The follower stays only while the leader is talking, present, not defeated
                    // and firstFrame is off; anything else retires it.
                    if (leader.blockedByTalk && !leader.removed && !leader.hasFlag(4) && !GameCanvas.firstFrame) {
                        break;
                    }
                    resetToIdle();
                    break;

                case 22:
                    updateEnemy();
                    break;

                case 23:
                    if (animationDone) {
                        if (waitingActorIndex != -1) {
                            GameCanvas.activeSprites[waitingActorIndex].skipStep();
                            waitingActorIndex = -1;
                        }
                        resetToIdle();
                    }
                    break;

                case 50:
                    // Together with the next check, this ends the effect whenever firstFrame and
                    // (mapId == 47) disagree. Neither check breaks, so the code below still
                    // runs on the tick the effect ends.
                    if (GameCanvas.firstFrame && GameCanvas.mapId != 47) {
                        leader.hasSupport = false;
                        resetToIdle();
                    }
                    if (!GameCanvas.firstFrame && GameCanvas.mapId == 47) {
                        leader.hasSupport = false;
                        resetToIdle();
                    }
                    if (leader.hasFlag(64)) {
                        leader.hasSupport = false;
                        resetToIdle();
                    }
                    // Animation 0 drops a child every third tick within 50 pixels of the hero,
                    // until the hero's supportCooldown runs out.
                    if (getAnimation() == 0) {
                        // The effect lasts only while the player's supportCooldown stays above zero.
                        if (player.supportCooldown <= 0) {
                            leader.hasSupport = false;
                            resetToIdle();
                            break;
                        }
                        int dx = GameCanvas.randomRange(-50, 50);
                        int dy = GameCanvas.randomRange(-50, 50);
                        // Damage delivery: every 3rd frame
                        if (stateTicks % 3 == 0) {
                            Actor projectile = createChild(currentSkill, leader);
                            projectile.x = player.x + dx;
                            projectile.groundY = player.groundY + dy;
                            projectile.y = projectile.groundY;
                        }
                        break;
                    }
                    // Any other animation shakes once on tick 1 and retires when done.
                    if (stateTicks == 1) {
                        hitFreeze = 1;
                        GameCanvas.startShake(2, 0, GameCanvas.shakeMagnitude);
                        break;
                    }
                    if (animationDone) {
                        resetToIdle();
                    }
                    break;

                // Type 54 ends on firstFrame or when its leader stops updating.
                case 54:
                    if (GameCanvas.firstFrame || leader.hasFlag(64)) {
                        resetToIdle();
                    }
                    if (getAnimation() == 0) {
                        if (stateTicks > 150) {
                            resetToIdle();
                            break;
                        }
                        // Every 15 ticks up to tick 150, spawns a type 54 near the hero within 20
                        // pixels, levelled from the leader.
                        if (stateTicks % 15 == 0) {
                            spawnNearTyped(0, 0, 20, 20, 54, 1, leader, true);
                        }
                        break;
                    }
                    if (animationDone) {
                        resetToIdle();
                    }
                    break;

                case 55:
                case 107:
                    // Shakes once on its first counted tick, then lasts as long as its animation.
                    if (stateTicks == 1) {
                        GameCanvas.startShake(4, 0, GameCanvas.shakeMagnitude);
                    }
                    if (GameCanvas.firstFrame && GameCanvas.mapId != 47) {
                        resetToIdle();
                    }
                    if (animationDone || leader.hasFlag(64)) {
                        resetToIdle();
                    }
                    break;

                case 69:
                    if (leader.hasFlag(64)) {
                        resetToIdle();
                    }
                    if (GameCanvas.firstFrame && GameCanvas.mapId != 47) {
                        resetToIdle();
                    }
                    // When owned by the player, the actor is pinned one unit above the player's
                    // y and ends with the player's supportCooldown.
                    if (leader == player) {
                        if (player.supportCooldown <= 0) {
                            resetToIdle();
                            break;
                        }
                        x = player.x;
                        y = player.y - 1;
                        groundY = y;
                        break;
                    }
                    if (animationDone) {
                        resetToIdle();
                    }
                    break;

                // A travelling wave with a one-tick hit freeze on whatever it strikes.
                case 70:
                    hitFreeze = 1;
                    if (leader.hasFlag(64)) {
                        resetToIdle();
                    }
                    if (GameCanvas.firstFrame && GameCanvas.mapId != 47) {
                        resetToIdle();
                    }
                    // actorsHit is emptied every third tick, so nothing stays in it longer than
                    // three ticks.
                    if (stateTicks % 3 == 0) {
                        actorsHit.clear();
                    }
                    // End once off screen
                    if (!GameCanvas.isOnScreen(x, y)) {
                        resetToIdle();
                        break;
                    }
                    // Moves only after the screen check, so it never takes a step off screen.
                    x += moveX;
                    y += moveY;
                    groundY = y;
                    break;

                // Shakes on tick 47 and lasts its animation.
                case 76:
                    if (stateTicks == 47) {
                        GameCanvas.startShake(2, 1, GameCanvas.shakeMagnitude);
                    }
                    if (animationDone || GameCanvas.firstFrame || leader.hasFlag(64)) {
                        resetToIdle();
                    }
                    break;

                case 82:
                    if (getAnimation() == 0) {
                        if (stateTicks > effectLifetime) {
                            resetToIdle();
                            break;
                        }
                        // One spawn per tick during animation 0, placed 30 to 150 below and within
                        // 80 sideways.
                        Actor projectile = GameCanvas.spawnActor(82, 1, true, this, null);
                        projectile.setFlag(1, false);
                        projectile.stats = stats;
                        projectile.spawnNear(this, true);
                        projectile.applyLevel(stats[18], false);
                        projectile.x = x + GameCanvas.randomRange(-80, 80);
                        projectile.y = groundY + GameCanvas.randomRange(30, 150);
                        projectile.groundY = projectile.y;
                        break;
                    }
                    if (animationDone) {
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
                            // Ten pieces are placed three ticks apart, relative to x and
                            // groundY. The order is: centre at -130, then pairs at ±65/-110,
                            // ±95/-60, ±95/-5 and ±65/+55, then centre at +60.
                            Actor projectile = GameCanvas.spawnActor(83, 1, true, this, null);
                            projectile.setFlag(1, false);
                            projectile.stats = stats;
                            projectile.spawnNear(this, true);
                            projectile.applyLevel(stats[18], false);
                            projectile.x = x;
                            projectile.y = groundY - 130;
                            projectile.groundY = projectile.y;
                            break;
                        }
                        if (stateTicks == 4) {
                            Actor left = GameCanvas.spawnActor(83, 1, true, this, null);
                            left.setFlag(1, false);
                            left.stats = stats;
                            left.spawnNear(this, true);
                            left.applyLevel(stats[18], false);
                            left.x = x - 65;
                            left.y = groundY - 110;
                            left.groundY = left.y;
                            Actor right = GameCanvas.spawnActor(83, 1, true, this, null);
                            right.setFlag(1, false);
                            right.stats = stats;
                            right.spawnNear(this, true);
                            right.applyLevel(stats[18], false);
                            right.x = x + 65;
                            right.y = groundY - 110;
                            right.groundY = right.y;
                            break;
                        }
                        if (stateTicks == 7) {
                            Actor left = GameCanvas.spawnActor(83, 1, true, this, null);
                            left.setFlag(1, false);
                            left.stats = stats;
                            left.spawnNear(this, true);
                            left.applyLevel(stats[18], false);
                            left.x = x - 95;
                            left.y = groundY - 60;
                            left.groundY = left.y;
                            Actor right = GameCanvas.spawnActor(83, 1, true, this, null);
                            right.setFlag(1, false);
                            right.stats = stats;
                            right.spawnNear(this, true);
                            right.applyLevel(stats[18], false);
                            right.x = x + 95;
                            right.y = groundY - 60;
                            right.groundY = right.y;
                            break;
                        }
                        if (stateTicks == 10) {
                            Actor left = GameCanvas.spawnActor(83, 1, true, this, null);
                            left.setFlag(1, false);
                            left.stats = stats;
                            left.spawnNear(this, true);
                            left.applyLevel(stats[18], false);
                            left.x = x - 95;
                            left.y = groundY - 5;
                            left.groundY = left.y;
                            Actor right = GameCanvas.spawnActor(83, 1, true, this, null);
                            right.setFlag(1, false);
                            right.stats = stats;
                            right.spawnNear(this, true);
                            right.applyLevel(stats[18], false);
                            right.x = x + 95;
                            right.y = groundY - 5;
                            right.groundY = right.y;
                            break;
                        }
                        if (stateTicks == 13) {
                            Actor left = GameCanvas.spawnActor(83, 1, true, this, null);
                            left.setFlag(1, false);
                            left.stats = stats;
                            left.spawnNear(this, true);
                            left.applyLevel(stats[18], false);
                            left.x = x - 65;
                            left.y = groundY + 55;
                            left.groundY = left.y;
                            Actor right = GameCanvas.spawnActor(83, 1, true, this, null);
                            right.setFlag(1, false);
                            right.stats = stats;
                            right.spawnNear(this, true);
                            right.applyLevel(stats[18], false);
                            right.x = x + 65;
                            right.y = groundY + 55;
                            right.groundY = right.y;
                            break;
                        }
                        if (stateTicks == 16) {
                            Actor projectile = GameCanvas.spawnActor(83, 1, true, this, null);
                            projectile.setFlag(1, false);
                            projectile.stats = stats;
                            projectile.spawnNear(this, true);
                            projectile.applyLevel(stats[18], false);
                            projectile.x = x;
                            projectile.y = groundY + 60;
                            projectile.groundY = projectile.y;
                        }
                        break;
                    }
                    // Animation 1 leads to animation 2, and animation 3 retires the effect once it
                    // plays through.
                    if (getAnimation() == 1 && animationDone) {
                        resetAction(2, true);
                    }
                    // Animation 2 holds until mapId is 47 outside the first frame.
                    if (getAnimation() == 2 && GameCanvas.mapId == 47 && !GameCanvas.firstFrame) {
                        resetAction(3, true);
                    }
                    if (getAnimation() == 3 && animationDone) {
                        resetToIdle();
                    }
                    break;

                case 84:
                    // Moving only on even ticks halves the speed. driftLifetime (200 by default) limits
                    // the lifetime.
                    if (stateTicks % 2 == 0) {
                        x += moveX;
                        y += moveY;
                        groundY = y;
                    }
                    if (stateTicks > driftLifetime) {
                        resetToIdle();
                    }
                    break;

                // Shakes on tick 2 and lasts its animation.
                case 91:
                    if (stateTicks == 2) {
                        GameCanvas.startShake(3, 1, GameCanvas.shakeMagnitude);
                    }
                    if (animationDone) {
                        resetToIdle();
                    }
                    break;

                case 92:
                    if (GameCanvas.firstFrame || leader.hasFlag(64)) {
                        resetToIdle();
                    }
                    if (getAnimation() == 0) {
                        if (animationDone) {
                            resetAction(1, true);
                            stateTicks = 0;
                        }
                        break;
                    }
                    if (getAnimation() == 1) {
                        // Animation 1 holds until more than 30 ticks have passed or actorsHit
                        // gains an entry. stateTicks was zeroed on entry, so the 30 ticks count from
                        // there.
                        if (stateTicks <= 30 && actorsHit.size == 0) {
                            break;
                        }
                        GameCanvas.startShake(2, 0, GameCanvas.shakeMagnitude);
                        actorsHit.clear();
                        resetAction(2, true);
                        break;
                    }
                    if (getAnimation() == 2 && animationDone) {
                        resetToIdle();
                    }
                    break;

                case 93:
                    if (GameCanvas.firstFrame || leader.hasFlag(64)) {
                        resetToIdle();
                    }
                    if (getAnimation() == 0) {
                        // The opening animation imposes a 4-tick freeze on anything it hits.
                        hitFreeze = 4;
                        if (animationDone) {
                            actorsHit.clear();
                            resetAction(1, true);
                            stateTicks = 0;
                        }
                        break;
                    }
                    if (getAnimation() == 1) {
                        // Both checks run. If actorsHit is non-empty on the tick the 60-tick
                        // limit passes, animation 2 is the one left set.
                        if (stateTicks > 60) {
                            resetAction(3, true);
                        }
                        if (actorsHit.size != 0) {
                            GameCanvas.startShake(6, 2, GameCanvas.shakeMagnitude);
                            resetAction(2, true);
                        }
                        break;
                    }
                    // The strike animation clears actorsHit every tick, so it can hit each target
                    // repeatedly until it ends.
                    if (getAnimation() == 2) {
                        actorsHit.clear();
                        if (animationDone) {
                            resetToIdle();
                        }
                        break;
                    }
                    // The fade-out lasts 20 ticks.
                    if (getAnimation() == 3 && stateTicks > 20) {
                        resetToIdle();
                    }
                    break;

                case 94:
                    if (GameCanvas.firstFrame || leader.hasFlag(64)) {
                        resetToIdle();
                    }
                    if (getAnimation() == 0) {
                        if (stateTicks > 15) {
                            resetToIdle();
                            break;
                        }
                        // Spawns around the leader's position on multiples of 4, while stateTicks
                        // is at most 15.
                        if (stateTicks % 4 == 0) {
                            // Uses the leader's y, not its ground line, as the centre; the spread
                            // is 100 each way.
                            spawnNearTyped(leader.x, leader.y, 100, 100, 94, 1, leader, false);
                        }
                        break;
                    }
                    if (animationDone) {
                        resetToIdle();
                    }
                    break;

                // Shakes on tick 12; ends with its animation, on firstFrame off map 47, or when
                // its leader stops updating.
                case 95:
                    if (stateTicks == 12) {
                        GameCanvas.startShake(4, 1, GameCanvas.shakeMagnitude);
                    }
                    if (GameCanvas.firstFrame && GameCanvas.mapId != 47) {
                        resetToIdle();
                    }
                    if (animationDone || leader.hasFlag(64)) {
                        resetToIdle();
                    }
                    break;

                case 96:
                    if (GameCanvas.firstFrame || leader.hasFlag(64)) {
                        resetToIdle();
                    }
                    if (getAnimation() == 0) {
                        int index = 0;
                        // Sides in turn, starting from the leader's direction
                        int[] sideOrder = {0, 3, 1, 2, 0, 3, 1, 2};
                        // Facings 0, 1, 2 and 3 map to start indexes 0, 2, 3 and 1. Any other
                        // direction keeps 0. The table lists its four sides twice, so index + 3 is
                        // at most 6 and stays inside its eight entries. Example: direction 1 starts
                        // at index 2 and gives sides 1, 2, 0, 3 over ticks 1 to 4.
                        switch (leader.direction) {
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
                            // The pair speeds shrink from 10 to 4 over ticks 1 to 4, so the first
                            // pair flies fastest.
                            spawnPair(leader, side, 10);
                            break;
                        }
                        if (stateTicks == 2) {
                            int side = sideOrder[index + 1];
                            spawnPair(leader, side, 8);
                            break;
                        }
                        if (stateTicks == 3) {
                            int side = sideOrder[index + 2];
                            spawnPair(leader, side, 6);
                            break;
                        }
                        if (stateTicks == 4) {
                            int side = sideOrder[index + 3];
                            spawnPair(leader, side, 4);
                        }
                        break;
                    }
                    // Type 96 actors in any other animation, such as those spawnPair and
                    // spawnVolley create, fly straight with a one-tick hit freeze.
                    hitFreeze = 1;
                    // In flight, actorsHit is emptied every 10 ticks. The flight ends off
                    // screen or after 150 ticks.
                    if (stateTicks % 10 == 0) {
                        actorsHit.clear();
                    }
                    if (GameCanvas.isOnScreen(x, y) && stateTicks <= 150) {
                        x += moveX;
                        y += moveY;
                        groundY = y;
                        break;
                    }
                    resetToIdle();
                    break;

                // The burst flies until its animation ends or firstFrame is set.
                case 101:
                    if (!animationDone && !GameCanvas.firstFrame) {
                        x += moveX;
                        y += moveY;
                        groundY = y;
                        break;
                    }
                    resetToIdle();
                    break;

                case 102:
                    actorsHit.clear();
                    // Lifetime is skillDuration - 10 + SkillState.bonusSpeed[3]. With the default
                    // skillDuration of 60 and a bonus of 0, that is 50 ticks. The shake started on
                    // tick 1 gets the same length.
                    if (stateTicks > skillDuration - 10 + SkillState.bonusSpeed[3]) {
                        resetToIdle();
                    }
                    if (GameCanvas.firstFrame && GameCanvas.mapId != 47) {
                        resetToIdle();
                    }
                    // Animation 0 scatters two kinds every 5 ticks around the hero, then hands
                    // over to animation 1.
                    if (getAnimation() == 0) {
                        if (stateTicks == 1) {
                            // shakeMagnitude is a shared GameCanvas value. Setting it to 7 here also
                            // changes what later startShake calls from other cases pass.
                            GameCanvas.shakeMagnitude = 7;
                            GameCanvas.startShake(skillDuration - 10 + SkillState.bonusSpeed[3], 2, GameCanvas.shakeMagnitude);
                        }
                        if (stateTicks % 5 == 0) {
                            spawnScattered(0, 0, 120, 160, 55, leader, true);
                            spawnScattered(0, 0, 120, 160, 95, leader, true);
                        }
                        if (animationDone) {
                            resetAction(1, true);
                        }
                        break;
                    }
                    // Animation 1 spawns more often: pairs on even ticks, pairs on multiples of 3,
                    // and a tighter pair every 10 ticks.
                    if (getAnimation() == 1) {
                        if (stateTicks % 2 == 0) {
                            spawnScattered(0, 0, 120, 160, 55, leader, true);
                            spawnScattered(0, 0, 120, 160, 55, leader, true);
                        }
                        if (stateTicks % 3 == 0) {
                            spawnScattered(0, 0, 120, 160, 95, leader, true);
                            spawnScattered(0, 0, 120, 160, 95, leader, true);
                        }
                        if (stateTicks % 10 == 0) {
                            spawnScattered(0, 0, 90, 60, 55, leader, true);
                            spawnScattered(0, 0, 90, 60, 95, leader, true);
                        }
                    }
                    break;

                case 103:
                case 104:
                case 105:
                case 106:
                    if (leader.hasFlag(64)) {
                        resetToIdle();
                    }
                    // Faster projectiles live shorter; stop on the first hit
                    if (stateTicks <= 200 / (Math.abs(moveX) / 2 > 0 ? Math.abs(moveX) / 2 : 1) && actorsHit.size == 0) {
                        // moveX 12 gives 200 / 6 = 33 ticks; moveX of 0 or 1 falls back to a
                        // divisor of 1 and 200 ticks.
                        x += moveX;
                        y += moveY;
                        groundY = y;
                        break;
                    }
                    resetToIdle();
                    break;

                // Animation 0 lasts 70 ticks, with a 68-tick shake from tick 1.
                case 108:
                    if (getAnimation() == 0) {
                        if (stateTicks > 70) {
                            resetToIdle();
                            break;
                        }
                        if (stateTicks == 1) {
                            GameCanvas.startShake(68, 0, GameCanvas.shakeMagnitude);
                        }
                        // Three spawns per tick within 360 of the hero, levelled from the leader.
                        spawnNearTyped(0, 0, 360, 360, 108, 1, leader, true);
                        spawnNearTyped(0, 0, 360, 360, 108, 1, leader, true);
                        spawnNearTyped(0, 0, 360, 360, 108, 1, leader, true);
                        break;
                    }
                    if (animationDone) {
                        resetToIdle();
                    }
                    break;

                case 128:
                    updateEffect();
                    break;

                case 129:
                    updateHitEffect();
                    break;

                case 132:
                    if (animationDone) {
                        // 80 is bits 16 and 64, so the level-up effect stops updating and
                        // GameCanvas is notified.
                        setFlag(80, true);
                    }
                    break;

                case 133:
                    // Shake sideways with the camera locked on this actor
                    if (stateTicks == 22) {
                        // The offsets add up to zero after tick 30: -60, +120, -88, +56, -43, +30,
                        // -21, +12 and -6.
                        x -= 60;
                        GameCanvas.focusActor = this;
                        GameCanvas.setCameraX(GameCanvas.focusActor.x, 0, 0, true);
                        GameCanvas.setCameraY(GameCanvas.focusActor.y, 0, 0, true);
                        GameCanvas.collisionOn = true;
                        GameCanvas.updateCamera();
                    } else if (stateTicks == 23) {
                        x += 120;
                        GameCanvas.focusActor = this;
                        GameCanvas.setCameraX(GameCanvas.focusActor.x, 0, 0, true);
                        GameCanvas.setCameraY(GameCanvas.focusActor.y, 0, 0, true);
                        GameCanvas.collisionOn = true;
                        GameCanvas.updateCamera();
                    } else if (stateTicks == 24) {
                        x -= 88;
                        GameCanvas.focusActor = this;
                        GameCanvas.setCameraX(GameCanvas.focusActor.x, 0, 0, true);
                        GameCanvas.setCameraY(GameCanvas.focusActor.y, 0, 0, true);
                        GameCanvas.collisionOn = true;
                        GameCanvas.updateCamera();
                    } else if (stateTicks == 25) {
                        x += 56;
                        GameCanvas.focusActor = this;
                        GameCanvas.setCameraX(GameCanvas.focusActor.x, 0, 0, true);
                        GameCanvas.setCameraY(GameCanvas.focusActor.y, 0, 0, true);
                        GameCanvas.collisionOn = true;
                        GameCanvas.updateCamera();
                    } else if (stateTicks == 26) {
                        x -= 43;
                        GameCanvas.focusActor = this;
                        GameCanvas.setCameraX(GameCanvas.focusActor.x, 0, 0, true);
                        GameCanvas.setCameraY(GameCanvas.focusActor.y, 0, 0, true);
                        GameCanvas.collisionOn = true;
                        GameCanvas.updateCamera();
                    } else if (stateTicks == 27) {
                        x += 30;
                        GameCanvas.focusActor = this;
                        GameCanvas.setCameraX(GameCanvas.focusActor.x, 0, 0, true);
                        GameCanvas.setCameraY(GameCanvas.focusActor.y, 0, 0, true);
                        GameCanvas.collisionOn = true;
                        GameCanvas.updateCamera();
                    } else if (stateTicks == 28) {
                        x -= 21;
                        GameCanvas.focusActor = this;
                        GameCanvas.setCameraX(GameCanvas.focusActor.x, 0, 0, true);
                        GameCanvas.setCameraY(GameCanvas.focusActor.y, 0, 0, true);
                        GameCanvas.collisionOn = true;
                        GameCanvas.updateCamera();
                    } else if (stateTicks == 29) {
                        x += 12;
                        GameCanvas.focusActor = this;
                        GameCanvas.setCameraX(GameCanvas.focusActor.x, 0, 0, true);
                        GameCanvas.setCameraY(GameCanvas.focusActor.y, 0, 0, true);
                        GameCanvas.collisionOn = true;
                        GameCanvas.updateCamera();
                    } else if (stateTicks == 30) {
                        x -= 6;
                    }

                    // y is held on groundY every tick.
                    y = groundY;
                    if (stateTicks > 100) {
                        resetToIdle();
                    }
                    break;

                // Animation 1 plays once and returns to animation 0.
                case 136:
                    if (getAnimation() != 0) {
                        if (getAnimation() == 1 && animationDone) {
                            resetAction(0, true);
                        }
                    }
                    break;

                // Fighters without a case of their own use the enemy update.
                default:
                    if ((animation.flags & 4) != 0) {
                        updateEnemy();
                    }
                    break;
            }

            // Timed status effects run down once per tick.
            updateEffects();
            stateTicks++;
        }
    }

    // Runs script paths from GameCanvas.scripts, reacts to the player entering an actor's hit
    // box, and spawns other actors in set patterns.

    /**
     * True only for an actor with no currentSkill but with actionTable and an animation whose
     * flags includes bit 4.
     */
    private boolean isFighter() {
        if (this.currentSkill == null
                && this.actionTable != null && this.animation != null && (this.animation.flags & 4) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false, so updateScript starts a path as soon as the hero enters the hit box and
     * re-arms once the hero leaves it.
     */
    private static boolean canSeeHero() {
        return false;
    }
    
    /**
     * Fires one type-96 actor from this actor toward the hero, along the axis of the watcher's
     * facing. direction 0 and 1 give a vertical shot, and 2 and 3 a horizontal one; other values
     * spawn nothing.
     */
    private void spawnVolley(Actor watcher) {
        Actor shot = null;
        // Any facing other than 0 to 3 spawns nothing.
        switch (watcher.direction) {
            case 0:
                shot = GameCanvas.spawnActor(96, 0x01, true, this, null);
                shot.setFlag(0x01, false);
                shot.stats = this.stats;
                shot.spawnNear(this, true);
                shot.applyLevel(this.stats[18], false);
                // The offset to the hero is divided by a fifteenth of the distance. For example,
                // if distance returns 150, fDist is 10, and a vertical offset of 120 gives moveY
                // 12.
                int fDist = MathUtil.distance(Math.abs(player.x - x), Math.abs(player.groundY - groundY));
                fDist /= 15;
                if (fDist <= 0) {
                    fDist = 1;
                }
                shot.moveX = 0;
                shot.moveY = (short) ((player.groundY - groundY) / fDist);
                // Facing up forces an upward speed of at least 1 even when the hero is below; the
                // other three cases force at least 1 in their own direction the same way.
                if (shot.moveY >= 0) {
                    shot.moveY = (short) -1;
                }
                break;
            case 1:
                shot = GameCanvas.spawnActor(96, 0x02, true, this, null);
                shot.setFlag(0x01, false);
                shot.stats = this.stats;
                shot.spawnNear(this, true);
                shot.applyLevel(this.stats[18], false);
                int fDist2 = MathUtil.distance(Math.abs(player.x - x), Math.abs(player.groundY - groundY));
                fDist2 /= 15;
                if (fDist2 <= 0) {
                    fDist2 = 1;
                }
                shot.moveX = 0;
                shot.moveY = (short) ((player.groundY - groundY) / fDist2);
                if (shot.moveY <= 0) {
                    shot.moveY = (short) 1;
                }
                break;
            case 2:
                shot = GameCanvas.spawnActor(96, 0x03, true, this, null);
                shot.setFlag(0x01, false);
                shot.stats = this.stats;
                shot.spawnNear(this, true);
                shot.applyLevel(this.stats[18], false);
                int fDist3 = MathUtil.distance(Math.abs(player.x - x), Math.abs(player.groundY - groundY));
                fDist3 /= 15;
                if (fDist3 <= 0) {
                    fDist3 = 1;
                }
                shot.moveX = (short) ((player.x - x) / fDist3);
                shot.moveY = 0;
                if (shot.moveX <= 0) {
                    shot.moveX = (short) 1;
                }
                break;
            case 3:
                shot = GameCanvas.spawnActor(96, 0x03, true, this, null);
                shot.setFlag(0x01, true);
                shot.stats = this.stats;
                shot.spawnNear(this, true);
                shot.applyLevel(this.stats[18], false);
                int fDist4 = MathUtil.distance(Math.abs(player.x - x), Math.abs(player.groundY - groundY));
                fDist4 /= 15;
                if (fDist4 <= 0) {
                    fDist4 = 1;
                }
                shot.moveX = (short) ((player.x - x) / fDist4);
                shot.moveY = 0;
                if (shot.moveX >= 0) {
                    shot.moveX = (short) -1;
                }
                break;
        }
    }
    
    /**
     * Places a type 96 animation 0 actor at this actor's x and ground line; unlike the other
     * spawns it copies no stats or level.
     */
    private void spawnAtSelf() {
        Actor actor = GameCanvas.spawnActor(96, 0x00, true, this, null);
        actor.x = x;
        // y and groundY both take this actor's groundY; the spawn methods keep the two equal on new
        // actors.
        actor.groundY = actor.y = groundY;
    }
    
    /**
     * Spawns two type-96 actors near owner for direction side (0 up, 1 down, 2 right, 3 left):
     * one straight and one diagonal, both at shotSpeed. With side 0 and shotSpeed 4, they move
     * at (0,-4) and (-4,-4). The owner owns them, but their stats and duration come from this
     * actor.
     */
    private void spawnPair(Actor owner, int side, int shotSpeed) {
        Actor straightUp = null, diagonalUp = null, straightDown = null, diagonalDown = null, straightRight = null, diagonalRight = null, straightLeft = null, diagonalLeft = null;
        // Diagonals: up goes up-left, down goes down-right, right goes up-right and left goes
        // down-left.
        switch (side) {
            case 0: //Top
                straightUp = GameCanvas.spawnActor(96, 0x01, true, owner, null);
                straightUp.setFlag(0x01, false);
                straightUp.stats = this.stats;
                straightUp.spawnNear(owner, true);
                straightUp.applyLevel(this.stats[18], false);
                straightUp.moveX = 0;
                straightUp.moveY = (short) -shotSpeed;
                diagonalUp = GameCanvas.spawnActor(96, 0x01, true, owner, null);
                diagonalUp.setFlag(0x01, false);
                diagonalUp.stats = this.stats;
                diagonalUp.spawnNear(owner, true);
                diagonalUp.applyLevel(this.stats[18], false);
                diagonalUp.moveX = (short) -shotSpeed;
                diagonalUp.moveY = (short) -shotSpeed;
                break;
            case 1: //Bottom
                straightDown = GameCanvas.spawnActor(96, 0x02, true, owner, null);
                straightDown.setFlag(0x01, false);
                straightDown.stats = this.stats;
                straightDown.spawnNear(owner, true);
                straightDown.applyLevel(this.stats[18], false);
                straightDown.moveX = 0;
                straightDown.moveY = (short) shotSpeed;
                diagonalDown = GameCanvas.spawnActor(96, 0x02, true, owner, null);
                diagonalDown.setFlag(0x01, false);
                diagonalDown.stats = this.stats;
                diagonalDown.spawnNear(owner, true);
                diagonalDown.applyLevel(this.stats[18], false);
                diagonalDown.moveX = (short) shotSpeed;
                diagonalDown.moveY = (short) shotSpeed;
                break;
            case 2: //Right
                straightRight = GameCanvas.spawnActor(96, 0x03, true, owner, null);
                straightRight.setFlag(0x01, false);
                straightRight.stats = this.stats;
                straightRight.spawnNear(owner, true);
                straightRight.applyLevel(this.stats[18], false);
                straightRight.moveX = (short) shotSpeed;
                straightRight.moveY = 0;
                diagonalRight = GameCanvas.spawnActor(96, 0x03, true, owner, null);
                diagonalRight.setFlag(0x01, false);
                diagonalRight.stats = this.stats;
                diagonalRight.spawnNear(owner, true);
                diagonalRight.applyLevel(this.stats[18], false);
                diagonalRight.moveX = (short) shotSpeed;
                diagonalRight.moveY = (short) -shotSpeed;
                break;
            case 3: // Left
                straightLeft = GameCanvas.spawnActor(96, 0x03, true, owner, null);
                straightLeft.setFlag(0x01, true);
                straightLeft.stats = this.stats;
                straightLeft.spawnNear(owner, true);
                straightLeft.applyLevel(this.stats[18], false);
                straightLeft.moveX = (short) -shotSpeed;
                straightLeft.moveY = 0;
                diagonalLeft = GameCanvas.spawnActor(96, 0x03, true, owner, null);
                diagonalLeft.setFlag(0x01, true);
                diagonalLeft.stats = this.stats;
                diagonalLeft.spawnNear(owner, true);
                diagonalLeft.applyLevel(this.stats[18], false);
                diagonalLeft.moveX = (short) -shotSpeed;
                diagonalLeft.moveY = (short) shotSpeed;
                break;
        }
    }
    
    /**
     * Spawns an actor of type spawnType at a random offset of up to rangeX/rangeY
     * around (centerX, centerY), or around the hero when aroundHero is set; it takes its
     * duration from spawner.
     */
    private void spawnScattered(int centerX, int centerY, int rangeX, int rangeY, int spawnType,
        Actor spawner, boolean aroundHero) {
        // Owned by this actor, but levelled from spawner through leader below.
        Actor actor = GameCanvas.spawnActor(spawnType, 0x00, true, this, null);
        int locX = GameCanvas.randomRange(-rangeX, rangeX);
        int locY = GameCanvas.randomRange(-rangeY, rangeY);
        if (aroundHero) {
            actor.x = player.x + locX;
            actor.groundY = player.groundY + locY;
            actor.y = actor.groundY;
        }
        else {
            actor.x = centerX + locX;
            actor.groundY = centerY + locY;
            actor.y = actor.groundY;
        }
        actor.leader = spawner;
        // leader is set first because the duration is read through it, so a null spawner throws a
        // NullPointerException here.
        actor.applyLevel(actor.leader.stats[18], true);
    }
    
    /**
     * Like spawnScattered, with spawnType/anim as the spawned actor's type and
     * subtype; aroundHero places it around the hero instead of (centerX, centerY).
     */
    private void spawnNearTyped(int centerX, int centerY, int rangeX, int rangeY, int spawnType, int anim, Actor spawner, boolean aroundHero) {
        // Same placement as spawnScattered; anim picks the spawned actor's animation.
        Actor actor = GameCanvas.spawnActor(spawnType, anim, true, this, null);
        int rx = GameCanvas.randomRange(-rangeX, rangeX);
        int ry = GameCanvas.randomRange(-rangeY, rangeY);
        if (aroundHero) {
            actor.x = player.x +rx;
            actor.groundY = player.groundY + ry;
            actor.y = actor.groundY;
        }
        else {
            actor.x = centerX + rx;
            actor.groundY = centerY + ry;
            actor.y = actor.groundY;
        }
        actor.leader = spawner;
        actor.applyLevel(actor.leader.stats[18], true);
    }
    
    /**
     * Fires one actor in the spawner's facing direction, plus two diagonal
     * ones when symmetry is set.
     */
    private void spawnSpread(int widthp, int heightp, int spawnType, Actor spawner, boolean rand, boolean symmetry) {
        Actor shot = null, shot2 = null, shot3 = null;
        // rand rolls width and height separately from 1 up to the given values.
        int width = rand ? GameCanvas.randomRange(1, widthp) : widthp;
        int height = rand ? GameCanvas.randomRange(1, heightp) : heightp;
        switch (spawner.direction) {
            case 0: //Top (north)
                // Spawned actors are owned by this actor but placed near spawner, whose direction
                // picks the direction; other values spawn nothing.
                shot = GameCanvas.spawnActor(spawnType, 0x00, true, this, null);
                shot.setFlag(0x01, false);
                shot.stats = this.stats;
                shot.spawnNear(spawner, true);
                shot.applyLevel(this.stats[18], false);
                shot.moveX = 0;
                shot.moveY = (short) -height;
                if(symmetry) {
                    shot2 = GameCanvas.spawnActor(spawnType, 0x00, true, this, null);
                    shot2.setFlag(0x01, false);
                    shot2.stats = this.stats;
                    shot2.spawnNear(spawner, true);
                    shot2.applyLevel(this.stats[18], false);
                    shot2.moveX = (short) -width;
                    shot2.moveY = (short) -height;
                    shot3 = GameCanvas.spawnActor(spawnType, 0x00, true, this, null);
                    shot3.setFlag(0x01, false);
                    shot3.stats = this.stats;
                    shot3.spawnNear(spawner, true);
                    shot3.applyLevel(this.stats[18], false);
                    shot3.moveX = (short) width;
                    shot3.moveY = (short) -height;
                }
                break;
            case 1: //Bottom
                shot = GameCanvas.spawnActor(spawnType, 0x00, true, this, null);
                shot.setFlag(0x01, false);
                shot.stats = this.stats;
                shot.spawnNear(spawner, true);
                shot.applyLevel(this.stats[18], false);
                shot.moveX = 0;
                shot.moveY = (short) height;
                if(symmetry) {
                    shot2 = GameCanvas.spawnActor(spawnType, 0x00, true, this, null);
                    shot2.setFlag(0x01, false);
                    shot2.stats = this.stats;
                    shot2.spawnNear(spawner, true);
                    shot2.applyLevel(this.stats[18], false);
                    shot2.moveX = (short) -width;
                    shot2.moveY = (short) height;
                    shot3 = GameCanvas.spawnActor(spawnType, 0x00, true, this, null);
                    shot3.setFlag(0x01, false);
                    shot3.stats = this.stats;
                    shot3.spawnNear(spawner, true);
                    shot3.applyLevel(this.stats[18], false);
                    shot3.moveX = (short) width;
                    shot3.moveY = (short) height;
                }
                break;
            case 2: //Right
                shot = GameCanvas.spawnActor(spawnType, 0x00, true, this, null);
                shot.setFlag(0x01, false);
                shot.stats = this.stats;
                shot.spawnNear(spawner, true);
                shot.applyLevel(this.stats[18], false);
                shot.moveX = (short) width;
                shot.moveY = 0;
                if(symmetry) {
                    shot2 = GameCanvas.spawnActor(spawnType, 0x00, true, this, null);
                    shot2.setFlag(0x01, false);
                    shot2.stats = this.stats;
                    shot2.spawnNear(spawner, true);
                    shot2.applyLevel(this.stats[18], false);
                    shot2.moveX = (short) width;
                    shot2.moveY = (short) height;
                    shot3 = GameCanvas.spawnActor(spawnType, 0x00, true, this, null);
                    shot3.setFlag(0x01, false);
                    shot3.stats = this.stats;
                    shot3.spawnNear(spawner, true);
                    shot3.applyLevel(this.stats[18], false);
                    shot3.moveX = (short) width;
                    shot3.moveY = (short) -height;
                }
                break;
            case 3: // Left
                shot = GameCanvas.spawnActor(spawnType, 0x00, true, this, null);
                shot.setFlag(0x01, true);
                shot.stats = this.stats;
                shot.spawnNear(spawner, true);
                shot.applyLevel(this.stats[18], false);
                shot.moveX = (short) -width;
                shot.moveY = 0;
                if(symmetry) {
                    shot2 = GameCanvas.spawnActor(spawnType, 0x00, true, this, null);
                    shot2.setFlag(0x01, true);
                    shot2.stats = this.stats;
                    shot2.spawnNear(spawner, true);
                    shot2.applyLevel(this.stats[18], false);
                    shot2.moveX = (short) -width;
                    shot2.moveY = (short) -height;
                    shot3 = GameCanvas.spawnActor(spawnType, 0x00, true, this, null);
                    shot3.setFlag(0x01, true);
                    shot3.stats = this.stats;
                    shot3.spawnNear(spawner, true);
                    shot3.applyLevel(this.stats[18], false);
                    shot3.moveX = (short) -width;
                    shot3.moveY = (short) height;
                }
                break;
        }
    }
    
    /**
     * Like spawnSpread, with a subtype per direction; when rand is set the
     * random width is used for the height too.
     */
    private void spawnSpreadWide(int widthp, int heightp, int spawnType, int upAnim, int downAnim, int sideAnim, int diagonalUpAnim, int diagonalDownAnim, Actor spawner, boolean rand, boolean symmetry) {
    	Actor shot = null, shot2 = null, shot3 = null;
        int width = rand ? GameCanvas.randomRange(1, widthp) : widthp;
        // With rand, width and height share one roll, so diagonals fly at exactly 45 degrees.
        int height = rand ? width : heightp;
        
        switch (spawner.direction) {
        case 0: //Top (north)
            // upAnim is used only when facing up, downAnim only when facing down, and
            // sideAnim for both right and left. The diagonals use diagonalUpAnim or diagonalDownAnim.
            shot = GameCanvas.spawnActor(spawnType, upAnim, true, this, null);
            shot.setFlag(0x01, false);
            shot.stats = this.stats;
            shot.spawnNear(spawner, true);
            shot.applyLevel(this.stats[18], false);
            shot.moveX = 0;
            shot.moveY = (short) -height;
            if(symmetry) {
            	
            	// In this method, flag 0x01 is set on exactly the actors with negative moveX.
            	shot2 = GameCanvas.spawnActor(spawnType, diagonalUpAnim, true, this, null);
                shot2.setFlag(0x01, true);
                shot2.stats = this.stats;
                shot2.spawnNear(spawner, true);
                shot2.applyLevel(this.stats[18], false);
                shot2.moveX = (short) -width;
                shot2.moveY = (short) -height;
                shot3 = GameCanvas.spawnActor(spawnType, diagonalUpAnim, true, this, null);
                shot3.setFlag(0x01, false);
                shot3.stats = this.stats;
                shot3.spawnNear(spawner, true);
                shot3.applyLevel(this.stats[18], false);
                shot3.moveX = (short) width;
                shot3.moveY = (short) -height;
            }
            break;
        case 1: //Bottom
        	shot = GameCanvas.spawnActor(spawnType, downAnim, true, this, null);
            shot.setFlag(0x01, false);
            shot.stats = this.stats;
            shot.spawnNear(spawner, true);
            shot.applyLevel(this.stats[18], false);
            shot.moveX = 0;
            shot.moveY = (short) height;
            if(symmetry) {
            	shot2 = GameCanvas.spawnActor(spawnType, diagonalDownAnim, true, this, null);
                shot2.setFlag(0x01, true);
                shot2.stats = this.stats;
                shot2.spawnNear(spawner, true);
                shot2.applyLevel(this.stats[18], false);
                shot2.moveX = (short) -width;
                shot2.moveY = (short) height;
                shot3 = GameCanvas.spawnActor(spawnType, diagonalDownAnim, true, this, null);
                shot3.setFlag(0x01, false);
                shot3.stats = this.stats;
                shot3.spawnNear(spawner, true);
                shot3.applyLevel(this.stats[18], false);
                shot3.moveX = (short) width;
                shot3.moveY = (short) height;
            }
            break;
        case 2: //Right
        	shot = GameCanvas.spawnActor(spawnType, sideAnim, true, this, null);
        	shot.setFlag(0x01, false);
            shot.stats = this.stats;
            shot.spawnNear(spawner, true);
            shot.applyLevel(this.stats[18], false);
            shot.moveX = (short) width;
            shot.moveY = 0;
            if(symmetry) {
            	shot2 = GameCanvas.spawnActor(spawnType, diagonalDownAnim, true, this, null);
                shot2.setFlag(0x01, false);
                shot2.stats = this.stats;
                shot2.spawnNear(spawner, true);
                shot2.applyLevel(this.stats[18], false);
                shot2.moveX = (short) width;
                shot2.moveY = (short) height;
                shot3 = GameCanvas.spawnActor(spawnType, diagonalUpAnim, true, this, null);
                shot3.setFlag(0x01, false);
                shot3.stats = this.stats;
                shot3.spawnNear(spawner, true);
                shot3.applyLevel(this.stats[18], false);
                shot3.moveX = (short) width;
                shot3.moveY = (short) -height;
            }
            break;
        case 3: // Left
        	System.out.println("\u5de6"+sideAnim);
        	shot = GameCanvas.spawnActor(spawnType, sideAnim, true, this, null);
            shot.setFlag(0x01, true);
            shot.stats = this.stats;
            shot.spawnNear(spawner, true);
            shot.applyLevel(this.stats[18], false);
            shot.moveX = (short) -width;
            shot.moveY = 0;
            if(symmetry) {
            	shot2 = GameCanvas.spawnActor(spawnType, diagonalUpAnim, true, this, null);
                shot2.setFlag(0x01, true);
                shot2.stats = this.stats;
                shot2.spawnNear(spawner, true);
                shot2.applyLevel(this.stats[18], false);
                shot2.moveX = (short) -width;
                shot2.moveY = (short) -height;
                shot3 = GameCanvas.spawnActor(spawnType, diagonalDownAnim, true, this, null);
                shot3.setFlag(0x01, true);
                shot3.stats = this.stats;
                shot3.spawnNear(spawner, true);
                shot3.applyLevel(this.stats[18], false);
                shot3.moveX = (short) -width;
                shot3.moveY = (short) height;
            }
            break;
        }
    }
    
    /**
     * Spawns an actor of type spawnType/anim at this actor's position; clearBit4 clears
     * flag 4 of the spawned actor's animation.
     */
    private void spawnAt(int spawnType, int anim, boolean clearBit4) {
        // The spawned actor shares no stats with this one.
        Actor actor = GameCanvas.spawnActor(spawnType, anim, true, this, null);
        actor.x = x;
        actor.groundY = actor.y = groundY;
        if(clearBit4) {
            // Clearing bit 4 keeps isFighter from reporting the spawned actor as blocking.
            actor.animation.flags &= ~4;
        }
    }
    
    /**
     * Negative indexes are ignored and leave the current path state untouched, so the default
     * scriptIndex of -1 never starts a path. scriptRunning doubles as the flag that makes updateScript run
     * the current cell on each call.
     */
    private void startScript(int pathId) {
        if (pathId < 0) {
            return;
        }
        scriptRunning = true;
        scriptIndex = pathId;
        scriptRow = 0;
        scriptWaiting = false;
    }

   /**
    * Advances one row and runs it at once. A path's last row is never run this way: reaching
    * length - 1 finishes instead, so paths end with a terminator row such as the {-1} row the
    * generated paths add.
    */
   public final void stepScript() {scriptWaiting = false;
        // scriptIndex must name a scripts entry holding short[][] rows, or the cast fails.
        short[][] path = (short[][]) GameCanvas.scripts.get(scriptIndex);
        scriptRow++;
        if (scriptRow >= path.length - 1) {
            finishScript(false);
        }
        else {
            runScript(path[scriptRow]);
        }
    }

    /**
     * Advances like stepScript but leaves the new cell to be run by updateScript on its next call.
     */
    public final void skipStep() {
        scriptWaiting = false;
        short[][] path = (short[][]) GameCanvas.scripts.get(scriptIndex);
        scriptRow++;
        if (scriptRow >= path.length - 1) {
            finishScript(false);
        }
    }

    /**
     * scriptStack holds int[] pairs of {path index, cell}. A normal finish resumes the most
     * recently pushed path. An emergency pops every entry, leaving scriptIndex and scriptRow at
     * the oldest one, and then still ends the path by falling through to clear scriptRunning.
     */
    private void finishScript(boolean emergency) {
        if (emergency) {
            while (!scriptStack.empty()) {
                int[] cell = (int[]) scriptStack.pop();
                startScript(cell[0]);
                // startScript resets scriptRow to 0, so the saved cell must be written after it, or
                // the resumed path would restart from its first row.
                scriptRow = cell[1];
            }
            scriptStack.removeAllElements();
        }
        else {
            if (!scriptStack.empty()) {
                int[] cell = (int[]) scriptStack.pop();
                startScript(cell[0]);
                scriptRow = cell[1];
                return;
            }
        }
        // scriptWaiting is raised only when no saved path was resumed; stepScript and skipStep clear it
        // again.
        scriptRunning = false;
        scriptWaiting = true;
    }

   /**
    * Runs each update for an actor with a path: type 0 starts its path automatically, other types
    * start when the hero enters the hit box, and then the current row runs unless the game is busy
    * or paused.
    */
   public final void updateScript() {
	   
        if (!scriptRunning) {
            // Without flag 0x08, a finished type 0 path restarts from row 0 on the next call.
            if (type == 0) {
                // Type 0 actors start their path automatically unless flag 0x08 is set. The
                // scriptRunning guard above keeps a running path from being restarted at cell 0.
                if (!hasFlag(0x08) && !scriptRunning) {
                    startScript(scriptIndex);
                }
            }
            else {
                // triggerFired latches once the path starts, so the trigger does not fire again on
                // every update. It is cleared when the hero leaves the hit box.
                if (!triggerFired) {
                    // Uses the hero's ground line and this actor's box from computeHitBox.
                    if (containsPoint(player.x, player.groundY, computeHitBox())) {
                        if (canSeeHero()) {
                            if (!player.inputLocked) {
                                // talkPrompt (the prompt) is static and shared by all actors, so
                                // only one exists at a time. It is spawned 40 above this actor's
                                // groundY.
                                if (talkPrompt == null) {
                                    talkPrompt = GameCanvas.spawnActor(19, 2, true, this,
                                        null);
                                    talkPrompt.y = groundY - 40;
                                    talkPrompt.groundY++;
                                }
                                if (GameCanvas
                                    .isKeyPressed(0x0010)) {
                                    triggerFired = true;
                                    startScript(scriptIndex);
                                    // Both this actor and the hero stay inputLocked while a path
                                    // started by the key press runs.
                                    inputLocked = true;
                                    player.inputLocked = true;
                                    queueAction((byte) 0, true);
                                    player.setState((byte) 0);
                                    player.applyQueuedState();
                                }
                            }
                        }
                        else {
                            // With canSeeHero false this branch runs, so the path starts without a
                            // key press and without locking the hero.
                            triggerFired = true;
                            startScript(scriptIndex);
                        }
                    }
                    else {
                        // Leaving the box removes the prompt only if this actor owns it.
                        if (talkPrompt != null && talkPrompt.leader == this) {
                            talkPrompt.resetToIdle();
                            talkPrompt = null;
                        }
                    }
                }
                else {
                    if (canSeeHero()) {
                        if (!scriptRunning) {
                            triggerFired = false;
                            inputLocked = false;
                            player.inputLocked = false;
                        }
                    }
                    else {
                        // The trigger re-arms only after the hero leaves the box, so standing in
                        // it does not restart the path.
                        if (!containsPoint(player.x, player.groundY, computeHitBox())) {
                            triggerFired = false;
                        }
                    }
                }
            }
        }
        if (!scriptRunning) {
            return;
        }
        // This runs after the trigger checks, so a path started above runs its first cell in the
        // same call. Nothing runs while the game is busy or GameCanvas.paused is set.
        if (!GameCanvas.current().busy
            && !GameCanvas.paused) {
            // Runs the row at scriptRow without advancing; the row itself decides whether to step.
            runScript(((short[][]) GameCanvas.scripts
                .get(scriptIndex))[scriptRow]);
        }
    }

    /**
     * Runs one step of a script whose opcode is script[0] and whose operands follow it. Cases that
     * break fall through to the stepScript call at the end. Cases that return must step themselves,
     * or the same cell runs again on the next call. Opcodes that set scriptWaiting and return leave
     * the script parked, because every later call stops at the first check while scriptWaiting stays
     * set.
     */
    private void runScript(short[] script) {
        if (scriptWaiting) {
            return;
        }
        switch (script[0]) {
            // A -1 row only steps.
            case -1:
                stepScript();
                return;
            case 0:
                // waitCounter is compared before it is incremented, so the wait lasts
                // script[1] + 1 calls. With script[1] = 3, the first three calls return and the
                // fourth resets the counter and steps.
                if (waitCounter++ >= script[1]) {
                    waitCounter = 0;
                    break;
                }
                return;

            // --- 变量操作 ---
            case 1: {
                // script[3] picks the operand: 0 uses the literal in script[4], 1 the variable
                // named by script[5]; other values leave the variable unchanged.
                short varIndex = script[1]; short op = script[2];
                switch (script[3]) {
                    case 0: GameCanvas.scriptVars[varIndex] = applyOperation(GameCanvas.scriptVars[varIndex], op, script[4]); break;
                    case 1: GameCanvas.scriptVars[varIndex] = applyOperation(GameCanvas.scriptVars[varIndex], op, GameCanvas.scriptVars[script[5]]); break;
                    default: break;
                }
                stepScript(); return; }

            // --- 条件判断 ---
            case 2: {
                boolean passed = false;
                short varIndex = script[1]; short op = script[2];
                switch (script[3]) {
                    case 0: passed = compareValues(GameCanvas.scriptVars[varIndex], op, script[4]); break;
                    case 1: passed = compareValues(GameCanvas.scriptVars[varIndex], op, GameCanvas.scriptVars[script[5]]); break;
                    default: break;
                }
                if (passed) {
                    stepScript();
                    return;
                } else {
                    // A false test stores the last element, the jump target, in scriptRow before
                    // stepping. A true test steps straight on. script[3] values other than 0 and 1
                    // leave the test false.
                    scriptRow = script[script.length - 1]; stepScript(); return;
                }
            }

            // --- 跳转 --- opcode 3, 6, 7: jump to label
            case 3: scriptRow = script[1]; stepScript(); return;

            // Opcodes 4 and 5 only step.
            case 4: {
                stepScript();
                return;
            }

            case 5: stepScript(); return;
            case 6: scriptRow = script[1]; stepScript(); return;
            case 7: scriptRow = script[1]; stepScript(); return;
            // script[1] of 1 finishes as an emergency, unwinding every saved path; a row with no
            // operand finishes normally.
            case 8: {
                if (script.length > 1) { finishScript(script[1] == (byte) 1); } else
                { finishScript(false); }
                return;
            }
            // Push the current position and run the script with the given id
            case 9: {
                for (int i = 0; i < GameCanvas.scriptOwnerIds.size; i++) {
                    if (((Short) GameCanvas.scriptOwnerIds.get(i)).shortValue() == script[1]) {
                        // The pair is pushed only when an scriptOwnerIds entry matches script[1].
                        // scriptIndex then becomes that entry's position in the queue, not the
                        // id itself. An unknown id steps on.
                        scriptStack.push(new int[]{scriptIndex, scriptRow + 1});
                        scriptIndex = i;
                        startScript(i); return;
                    }
                }
                break; }

            // --- 对话 ---
            case 10: {
                // script[1] of -1 means no avatar; the path stays parked until stepScript or
                // skipStep clears scriptWaiting.
                String avatar = script[1] == -1 ? null : GameCanvas.strings[script[1]]; String name = GameCanvas.strings[script[2]];
                GameCanvas.openStoryScreen(GameCanvas.getInstance(), avatar, name, script[3], script[4] == 1, this, null, script[5] == (byte) 1);
                scriptWaiting = true;
                return; }

            // --- 选择 ---
            case 11: {
                scriptWaiting = true;
                // Options are script[1] up to the second-to-last entry, skipping -1; script[7] is
                // also passed to openPopupMenu.
                ObjectList optionList = new ObjectList(); for (int i = 1; i < script.length - 1; i++) { if (script[i] != -1) { optionList.add(GameCanvas.strings[script[i]]); } }
                String[] options = new String[optionList.size]; optionList.copyTo(options);
                GameCanvas.openPopupMenu(GameCanvas.getInstance(), null, options, this, script[7]);
                return; }

            case 12: {
                scriptWaiting = true;
                // Copies 40 item ids from script[3] onward, so the row needs at least 43 entries.
                short[] shopItems = new short[40]; for (int i = 0; i < shopItems.length; i++) shopItems[i] = script[i + 3];
                GameCanvas.openShopList(GameCanvas.getInstance(), script[1] == 0, script[2], shopItems, this, null);
                return;
            }

            case 13: {
                // script[3] is stored in hpValue after the screen change.
                Object[] cfg = new Object[]{Integer.valueOf(script[1]), Boolean.valueOf(script[2] == (byte) 1)}; GameCanvas.getInstance().changeScreen(21, 7, cfg);
                GameCanvas.hpValue = script[3];
                break;
            }

            // Loads tile set script[1] and steps.
            case 14: {
                GameCanvas.loadTileSet(script[1]);
                break;
            }
            case 15: GameCanvas.markLocked(script[1]); break;
            case 16: {
                scriptWaiting = true;
                Actor preview = null;
                if (script[3] != -1) { preview = new Actor().init(-1, script[3], 0, 0); }
                // Lines come from script[4] to script[11], skipping -1 and framed by an empty
                // string at each end; script[3] other than -1 builds a preview actor of that type.
                ObjectList lineList = new ObjectList(); lineList.add(""); for (int i = 4; i <= 11; i++) { if (script[i] != -1) { lineList.add(GameCanvas.strings[script[i]]); } } lineList.add("");
                String[] items = new String[lineList.size]; lineList.copyTo(items);
                GameCanvas.openStoryMenu(GameCanvas.getInstance(), items, preview, script[16], script[15] == (byte) 1, this, null, script[1] == (byte) 1, script[2]);
                return; }
            case 17: { scriptWaiting = true; GameCanvas.showPopup(GameCanvas.getInstance(), GameCanvas.strings[script[1]], script[2], script[3], this, null); return; }
            // Many effect cases in update retire on firstFrame, so setting it ends them on their
            // next tick.
            case 18: GameCanvas.firstFrame = true; break;
            case 19: GameCanvas.firstFrame = false; break;
            // Closes the open dialog, if any.
            case 20: { if (GameCanvas.getInstance().activeDialog() != null) { GameCanvas.getInstance().activeDialog().close(); } stepScript(); return; }

            case 21: {
                Actor a = GameCanvas.activeSprites[script[1]];
                a.setFlag(8, true);
                // The player and actors whose animation has bit 4 set are released again
                if (a == player || (a.animation.flags & 4) != 0) {
                    // script[2] of 1 only clears flag 8 again. Any other value also leaves the
                    // actor inputLocked.
                    if (script[2] == (byte) 1) { a.setFlag(8, false); } else {
                        a.setFlag(8, false);
                        a.inputLocked = true;
                    }
                }
                // y is snapped back to groundY for every actor, after the flag handling.
                a.y = a.groundY;
                // Every actor named here ends in state 0 and on its ground line.
                a.setState((byte) 0);
                break; }
            case 22: {
                Actor a = GameCanvas.activeSprites[script[1]];
                // -9 is ~8, so non-fighters lose bit 8 alone through a direct write.
                if (a == player || (a.animation.flags & 4) != 0) { a.inputLocked = false; a.setFlag(8, false); }
                else { a.flags &= -9; }
                stepScript(); return; }
            case 23: {
                short anim = script[2]; Actor a = GameCanvas.activeSprites[script[1]];
                a.setAnimation(anim, true, true);
                if (script[3] == (byte) 1) { a.setFlag(1, true); } else { a.setFlag(1, false); }
                // Either way the path steps once.
                if (script[4] != (byte) 1) { stepScript(); return; }
                break; }
            // Teleports the actor with its ground line set to the new y; spawn fields are left as
            // they were.
            case 24: {
                Actor a = GameCanvas.activeSprites[script[1]];
                a.x = script[2]; a.y = script[3]; a.groundY = a.y;
                break; }
            case 25: {
                Actor a = GameCanvas.activeSprites[script[1]];
                // The flag is given as a bit number: script[2] = 3 gives mask 8 and 4 gives mask
                // 16. Switching those two on also clears inputLocked and blockedByTalk respectively.
                a.setFlag(1 << script[2], script[3] == (byte) 1);
                if (1 << script[2] == 8 && script[3] == (byte) 1) { a.inputLocked = false; }
                if (1 << script[2] == 16 && script[3] == (byte) 1) { a.blockedByTalk = false; }
                stepScript(); return; }
            // Applies flag bit script[1] to every fighter in activeSprites.
            case 26: {
                if (GameCanvas.activeSprites != null) {
                    for (int i = 0; i < GameCanvas.activeSprites.length; i++) {
                        Actor a = GameCanvas.activeSprites[i];
                        if (a != null && a.animation != null && (a.animation.flags & 4) != 0) {
                            a.setFlag(1 << script[1], script[2] == (byte) 1);
                        }
                    }
                }
                stepScript(); return; }

            case 27: {
                Actor a = GameCanvas.activeSprites[script[1]];
                // The chase also moves the spawn point to the destination, so a later retreat
                // returns there.
                a.targetX = script[5]; a.targetY = script[6]; a.spawnX = a.targetX; a.spawnGroundY = a.targetY;
                a.chasing = true; a.stepDivisor = (byte) script[4]; a.chaseAnimation = (byte) script[2];
                if (script[3] == (byte) 1) { a.chaseFacesLeft = true; }
                a.chaseStarted = 0;
                // Holding the script stores this actor's index, which generated scripts use as
                // its slot id, in the target's waitingActorIndex.
                if (script[7] == (byte) 1) { scriptWaiting = true; a.waitingActorIndex = index; return; }
                else { stepScript(); return; }
            }
            case 28: {
                Actor a = GameCanvas.activeSprites[script[1]];
                // The current position becomes targetX/targetY, cut to short, and chasing is
                // switched off.
                a.targetX = (short) a.x; a.targetY = (short) a.y; a.spawnX = a.targetX; a.spawnGroundY = a.targetY;
                a.chasing = false; a.stepDivisor = 0; a.chaseAnimation = (byte) script[2];
                if (script[3] == (byte) 1) { a.chaseFacesLeft = true; }
                a.chaseStarted = 0; break; }

            // Defeats the actor named by script[1] outright.
            case 29: {
                Actor a = GameCanvas.activeSprites[script[1]];
                // stats[2] is zeroed before checkDefeat is called.
                a.stats[2] = 0; a.checkDefeat();
                a.setState((byte) 6); break; }

            // Opcodes 30 to 32 control music.
            case 30: {
                GameCanvas.playMusic(script[1], script[2]); break; }
            case 31: GameCanvas.stopAllMusic(); break;
            case 32: GameCanvas.resumeCurrentMusic(); break;

            case 33: {
                short vR = script[2]; short vG = script[3]; short vB = script[4];
                // Mode -1 or 0 gives 0, and mode 1 gives 16777215 (0xFFFFFF). Mode 2 packs the
                // three components after capping each at 255. Any other mode keeps the previous
                // fadeToColor.
                if (script[1] == -1 || script[1] == (byte) 0) { GameCanvas.fadeToColor = 0; }
                else if (script[1] == (byte) 1) { GameCanvas.fadeToColor = 16777215; }
                else if (script[1] == (byte) 2) {
                    if (script[2] > 255) { vR = 255; }
                    if (script[3] > 255) { vG = 255; }
                    if (script[4] > 255) { vB = 255; }
                    GameCanvas.fadeToColor = GameCanvas.packRgb(vR, vG, vB);
                }
                scriptWaiting = true; GameCanvas.startFadeTo(this); return; }
            // Same colour modes as opcode 33 but without capping, and startFade instead of
            // startFadeTo.
            case 34: {
                short vR = script[2]; short vG = script[3]; short vB = script[4];
                if (script[1] == -1 || script[1] == (byte) 0) { GameCanvas.fadeToColor = 0; }
                else if (script[1] == (byte) 1) { GameCanvas.fadeToColor = 16777215; }
                else if (script[1] == (byte) 2) {
                    GameCanvas.fadeToColor = GameCanvas.packRgb(vR, vG, vB);
                }
                scriptWaiting = true; GameCanvas.startFade(this); return; }
            // script[1] flashes of script[2] frames, with the colour mode in script[3] and
            // components in script[4] to script[6].
            case 35: {
                GameCanvas.flashCount = script[1]; GameCanvas.flashFrames = script[2];
                short vR = script[4]; short vG = script[5]; short vB = script[6];
                if (script[3] == -1 || script[3] == (byte) 0) { GameCanvas.flashColor = 0; }
                else if (script[3] == (byte) 1) { GameCanvas.flashColor = 16777215; }
                else if (script[3] == (byte) 2) {
                    GameCanvas.flashColor = GameCanvas.packRgb(vR, vG, vB);
                }
                scriptWaiting = true; GameCanvas.startFlash(this); return; }
            case 36: GameCanvas.dirtyImages = true; break;
            case 37: GameCanvas.dirtyImages = false; break;

            // Holds every animated actor in state 0 with flag 8. With script[8] of 1 a two-option
            // list decides; otherwise flag 8 is cleared again and changeMap runs at once.
            case 38: {
                if (GameCanvas.activeSprites != null) {
                    for (int i = 0; i < GameCanvas.activeSprites.length; i++) {
                        Actor a = GameCanvas.activeSprites[i];
                        if (a != null && a.animation != null) { a.setState((byte) 0); a.setFlag(8, true); }
                    }
                }
                boolean isLeft = script[1] == (byte) 1;
                boolean isUp = script[2] == (byte) 1;
                short targetX = script[3]; short targetY = script[4];
                short cameraType = script[5]; short cameraVal = script[6]; short cameraOffset = script[7];
                if (script[8] == (byte) 1) {
                    scriptWaiting = true;
                    String[] confirmOptions = new String[]{"进入关卡", "不进入关卡"};
                    GameCanvas.openSelectList(GameCanvas.getInstance(), confirmOptions, this, isLeft, isUp, targetX, targetY, cameraType, cameraVal, cameraOffset);
                } else {
                    if (GameCanvas.activeSprites != null) { for (int i = 0; i < GameCanvas.activeSprites.length; i++) { Actor a = GameCanvas.activeSprites[i]; if (a != null && a.animation != null) { a.setFlag(8, false); } } }
                    // The arguments map as reload, transition, stage, map id, entry x, entry y and
                    // direction.
                    changeMap(isLeft, isUp, targetX, targetY, cameraType, cameraVal, cameraOffset);
                }
                stepScript(); return; }
            case 39: GameCanvas.getInstance().reloadMap(false); break;

            case 40: {
                // script[2] of 0 passes true to the camera setters and sets collisionOn; other
                // values pass false.
                if (script[2] == 0) {
                    GameCanvas.focusActor = GameCanvas.activeSprites[script[1]];
                    if (GameCanvas.focusActor == null) { GameCanvas.focusActor = player; }
                    GameCanvas.setCameraX(GameCanvas.focusActor.x, 0, 0, true);
                    GameCanvas.setCameraY(GameCanvas.focusActor.groundY, 0, 0, true);
                    GameCanvas.collisionOn = true; GameCanvas.updateCamera(); break;
                } else {
                    GameCanvas.focusActor = GameCanvas.activeSprites[script[1]];
                    if (GameCanvas.focusActor == null) { GameCanvas.focusActor = player; }
                    GameCanvas.setCameraX(GameCanvas.focusActor.x, 0, 0, false);
                    GameCanvas.setCameraY(GameCanvas.focusActor.groundY, 0, 0, false);
                    GameCanvas.updateCamera(); break;
                }
            }

            // Sets the result variable to 1 when every listed actor has flag 4
            case 41: {
                int deadCount = 0; int presentCount = 0;
                GameCanvas.scriptVars[script[script.length - 1]] = 0;
                for (int i = 1; i <= script.length - 2; i++) {
                    if (script[i] != -1) {
                        Actor a = GameCanvas.activeSprites[script[i]];
                        if (a != null) { presentCount++;
                            if (a.hasFlag(4)) { deadCount++; }
                        }
                    }
                }
                // With no listed actor present both counts are 0, so the result is 1.
                if (presentCount == deadCount) { GameCanvas.scriptVars[script[script.length - 1]] = 1; }
                stepScript(); return; }
            case 42: {
                GameCanvas.scriptVars[script[script.length - 1]] = 0;
                int aliveCount = 0;
                // The loop includes index activeCount itself. Only actors with actionTable and
                // animation bit 4 are counted, and the result is 1 when none of them lacks flag 4.
                for (int i = 0; i <= GameCanvas.activeCount; i++) {
                    Actor a = GameCanvas.activeSprites[i];
                    if (a != null && a.actionTable != null && (a.animation.flags & 4) != 0 && !a.hasFlag(4)) { aliveCount++; }
                }
                if (aliveCount == 0) { GameCanvas.scriptVars[script[script.length - 1]] = 1; }
                stepScript(); return; }
            // Opcodes 43 to 45 hand actor ticking, freezing and thawing to GameCanvas.
            case 43: GameCanvas.tickActors(script[1] == (byte) 1); break;
            case 44: GameCanvas.freezeActors(); break;
            case 45: GameCanvas.thawActors(); break;
            case 46: {
                // script[4] of 1 also wears the item, script[5] shows a message and script[6] a
                // dialog that parks the path.
                short itemId; c.addItem(itemId = script[2], script[3]);
                if (script[4] == (byte) 1) { ActiveSkill item = c.getItem(itemId);
                    GameCanvas.wornItems.add(item); }
                if (script[5] == (byte) 1) { GameCanvas.showMessage(new StringBuffer().append("得到").append(GameCanvas.itemPrefabs[itemId].name).append(" ").append(script[3]).toString(), 65280); }
                if (script[6] == (byte) 1) { scriptWaiting = true; GameCanvas.showDialog(GameCanvas.getInstance(), "", new StringBuffer().append("得到").append(GameCanvas.itemPrefabs[itemId].name).append(" ").append(script[3]).toString(), -1, 2, false, this, null); return; }
                stepScript(); return; }
            case 47: {
                ActiveSkill item; short id; item = c.getItem(id = script[1]);
                // An equipped item leaves wornItems before removeItem moves it. A null item skips
                // both steps, but the message still names itemPrefabs[id].
                if (item != null) { if (item.equipped) { GameCanvas.wornItems.remove(item); } c.removeItem(item, script[2]); }
                if (script[3] == (byte) 1) { scriptWaiting = true; GameCanvas.showDialog(GameCanvas.getInstance(), "", new StringBuffer().append("失去").append(GameCanvas.itemPrefabs[id].name).toString(), -1, 2, false, this, null); return; }
                stepScript(); return; }

            case 48: {
                short statKind = script[2]; boolean toMax = script[1] == (byte) 1; short amount = script[3];
                switch (statKind) {
                    // With toMax set, the stat goes to its maximum; otherwise it gets amount capped
                    // by that maximum. For example, stats[4] = 120 and amount = 150 give stats[2] =
                    // 120. The other caps are 99, 9999 and 999999. Type 2 also turns on expBoost,
                    // and unknown types change nothing.
                    case 0: if (toMax) { player.stats[2] = player.stats[4]; } else { if (amount >= player.stats[4]) { player.stats[2] = player.stats[4]; } else { player.stats[2] = amount; } } break;
                    case 1: if (toMax) { player.stats[3] = player.stats[5]; } else { if (amount >= player.stats[5]) { player.stats[3] = player.stats[5]; } else { player.stats[3] = amount; } } break;
                    case 2: expBoost = true;
                        if (toMax) { maxLevel = 99; } else { if (amount >= 99) { maxLevel = 99; } else { maxLevel = amount; } }
                        break;
                    case 3: if (toMax) { GameCanvas.ammo = 9999; } else { if (amount >= 9999) { GameCanvas.ammo = 9999; } else { GameCanvas.ammo = amount; } } break;
                    case 4: if (toMax) { GameCanvas.enemyGroup = 9999; } else { if (amount >= 9999) { GameCanvas.enemyGroup = 9999; } else { GameCanvas.enemyGroup = amount; } } break;
                    case 5: if (toMax) { GameCanvas.enemyLevel = 9999;
                        } else { if (amount >= 9999) { GameCanvas.enemyLevel = 9999; } else {
                                GameCanvas.enemyLevel = amount; } } break;
                    case 6: if (toMax) { GameCanvas.money = 999999; } else { if (amount >= 999999) { GameCanvas.money = 999999; } else { GameCanvas.money = amount; } } break;
                }
                stepScript(); return; }

            // Starts a shake with the shared magnitude.
            case 49: GameCanvas.startShake(script[1], script[2], GameCanvas.shakeMagnitude); break;

            case 50: GameCanvas.confirmPending = true; GameCanvas.exitRequested = true;
                // spawnDebris runs before the player's action, skillSlot and direction are set.
                spawnDebris(); player.queueAction((byte) script[1], true); player.skillSlot = (byte) script[2]; player.direction = (byte) script[3]; break;
            // Queues a state and combo row on any actor; it applies on that actor's next update.
            case 51: { Actor a = GameCanvas.activeSprites[script[1]];
                a.queueAction((byte) script[2], true); a.skillSlot = (byte) script[3]; break; }
            // Stores a random value between script[2] and script[3] in variable script[1].
            case 52: GameCanvas.scriptVars[script[1]] = (short) GameCanvas.randomRange(script[2], script[3]); break;

            case 53: GameCanvas.flagQuest(GameCanvas.scriptQuests[script[1]]); break;
            case 54: GameCanvas.resetQuest(GameCanvas.scriptQuests[script[1]], (script[2] == (byte) 1)); break;
            // Stores 1 when the quest is flagged and not completed, otherwise 0.
            case 55: GameCanvas.scriptVars[script[1]] = (short) ((GameCanvas.scriptQuests[script[2]].flagged && !GameCanvas.scriptQuests[script[2]].completed) ? 1 : 0); break;
            case 56: { Quest quest; GameCanvas.startQuest(quest = GameCanvas.scriptQuests[script[1]]);
                if (script[2] == (byte) 1) { GameCanvas.showTaskDialog(GameCanvas.getInstance(), quest, false, this, null);
                    scriptWaiting = true; return; } else { stepScript(); return; } }
            // Like opcode 56, with script[2] of 1 showing the completion dialog and parking the
            // path.
            case 57: { Quest quest; GameCanvas.completeQuest(quest = GameCanvas.scriptQuests[script[1]]);
                if (script[2] == (byte) 1) { GameCanvas.showTaskDialog(GameCanvas.getInstance(), quest, true, this, null);
                    scriptWaiting = true; return; } else { stepScript(); return; } }
            case 58: { Quest quest; quest = GameCanvas.scriptQuests[script[1]]; quest.flagged = true; break; }

            // Builds and runs a generated script for the quest in script[29]
            case 59: {
                // A started quest that is neither accepted nor completed gets the long path below;
                // a started, accepted, unflagged quest gets the short one; anything else just
                // steps.
                Quest quest; quest = GameCanvas.scriptQuests[script[29]];
                if (!quest.started || quest.accepted || quest.completed) {
                    if (!quest.started || !quest.accepted || quest.flagged) { stepScript(); return; }
                    Actor a = GameCanvas.spawnActor(1, 0, true, this, null); ObjectList steps = new ObjectList();
                    // Up to two dialog rows from script[21] to script[28], skipped when their text
                    // id is -1.
                    int labelIdx; labelIdx = 0; for (int i = 0; i < 2; i++) { labelIdx = 21 + i * 4; if (script[labelIdx + 2] != -1) { steps.add(new short[]{10, script[labelIdx + 1], script[labelIdx + 2], script[labelIdx + 0], script[labelIdx + 3], 0}); } }
                    // a.index and player.index are used here as activeSprites indices, since
                    // opcodes 25 and 22 read their script[1] that way.
                    steps.add(new short[]{25, a.index, 6, 1}); steps.add(new short[]{22, player.index});
                    // script[30] of 1 ends the generated path with an emergency finish.
                    if (script[30] == (byte) 1) { steps.add(new short[]{8, 1}); }
                    steps.add(new short[]{-1});
                    if (steps.size <= 0) { stepScript(); return; } else {
                        short[][] stepRows = new short[steps.size][];
                        for (int i = 0; i < stepRows.length; i++) { stepRows[i] = (short[]) steps.get(i); }
                        // The caller's position is pushed in the same
                        // {scriptIndex, scriptRow + 1} form as opcode 9.
                        scriptStack.push(new int[]{scriptIndex, scriptRow + 1});
                        // The spawned actor and this one share the id from GameCanvas.scriptCount.
                        a.scriptIndex = GameCanvas.scriptCount; scriptIndex = a.scriptIndex;
                        // The steps are registered under a.index before startScript runs the new
                        // id, and scriptWaiting parks this script.
                        GameCanvas.addScript(a.index, stepRows); scriptWaiting = true; startScript(a.scriptIndex); return; }
                }
                // The long path's helper is spawned without an owner.
                Actor a = GameCanvas.spawnActor(1, 0, true, null, null); ObjectList steps = new ObjectList();
                int labelIdx; labelIdx = 0; for (int i = 0; i < 3; i++) { labelIdx = 1 + i * 4; if (script[labelIdx + 2] != -1) { steps.add(new short[]{10, script[labelIdx + 1], script[labelIdx + 2], script[labelIdx + 0], script[labelIdx + 3], 0}); } }
                // Opcode 60 opens the menu with the id 91, which is the same scriptVars slot the
                // next entry tests.
                steps.add(new short[]{60});
                // The jump target is this entry's own index plus four, taken from steps.size before
                // the add. A false test therefore lands on the {8, 1} entry, skipping the dialog
                // and the two actor entries after it. Adding or removing an entry between here and
                // {8, 1} means changing the offset.
                steps.add(new short[]{2, 91, 4, 0, 1, -1, (short) (steps.size + 4)});
                // The test compares scriptVars[91] with literal 1 using op 4 (==), so 1 continues
                // into this dialog and any other value jumps.
                steps.add(new short[]{10, script[18], script[19], script[17], 0, 0});
                steps.add(new short[]{25, a.index, 6, 1}); steps.add(new short[]{22, player.index});
                steps.add(new short[]{8, 1}); steps.add(new short[]{4});
                // Starts the quest in script[29] and shows its dialog.
                steps.add(new short[]{56, script[29], 1});
                if (script[15] != -1) { steps.add(new short[]{10, script[14], script[15], script[13], 0, 0}); }
                // Loads tile sets script[31] and script[32].
                steps.add(new short[]{14, script[31]}); steps.add(new short[]{14, script[32]});
                steps.add(new short[]{25, a.index, 6, 1}); steps.add(new short[]{22, player.index});
                if (script[30] == (byte) 1) { steps.add(new short[]{8, 1}); }
                steps.add(new short[]{-1});
                if (steps.size <= 0) { stepScript(); return; } else {
                    short[][] stepRows = new short[steps.size][];
                    for (int i = 0; i < stepRows.length; i++) { stepRows[i] = (short[]) steps.get(i); }
                    scriptStack.push(new int[]{scriptIndex, scriptRow + 1});
                    a.scriptIndex = GameCanvas.scriptCount; scriptIndex = a.scriptIndex;
                    // startScript runs after scriptWaiting is set and clears it again, so this
                    // actor goes on to run the generated rows itself from row 0.
                    GameCanvas.addScript(a.index, stepRows); scriptWaiting = true; startScript(a.scriptIndex); return; }
            }

            case 60: { GameCanvas.openPopupMenu(GameCanvas.getInstance(), null, new String[]{"接受任务", "不接受任务"}, this, 91); scriptWaiting = true; return; }
            // The player is only reset when its state is nonzero.
            case 61: { if (player != null && player.state != 0) { player.setState((byte) 0); player.resetState(); }
                GameCanvas.showMainMenu(GameCanvas.getInstance()); break; }
            // Saves to record script[1]; script[2] of 1 also shows the confirmation.
            case 62: { GameCanvas.saveRecordStore(script[1]);
                if (script[2] == (byte) 1) { GameCanvas.showDialog(GameCanvas.getInstance(), "提示", "保存成功", -1, 1, false, this, "tipSaveFinish"); } stepScript(); return; }
            case 63: GameCanvas.showArchiveMenu(GameCanvas.getInstance(), true); break;
            case 64: GameCanvas.running = false; break;
            // The name form; its OK resumes this script through skipStep.
            case 65: scriptWaiting = true; GameCanvas.getInstance().midlet.showScreen(1, this); return;
            // Advances the shared cursor that opcode 67 compares.
            case 66: GameCanvas.cursor++; break;
            // Compares the cursor with a variable and stores 1 or 0 in the last operand.
            case 67: {
                GameCanvas.scriptVars[script[script.length - 1]] = 0;
                short op = script[1];
                if (compareValues(GameCanvas.cursor, op, GameCanvas.scriptVars[script[2]])) { GameCanvas.scriptVars[script[script.length - 1]] = 1; } stepScript(); return; }

            case 68: GameCanvas.dirty3 = true; GameCanvas.currentLevel = script[3];
                // waitCounter only counts while dirty4 is set, so the wait lasts script[2] + 1
                // calls after dirty4 comes on.
                if (GameCanvas.dirty4 && waitCounter++ >= script[2]) {
                    GameCanvas.dirty3 = false; waitCounter = 0; break; } else { return; }

            case 69: GameCanvas.active = true; break;

            // Stores the actor's health in percent
            case 70: {
                int cur; Actor a = GameCanvas.activeSprites[script[1]];
                cur = a.stats[2]; int max = a.stats[4];
                // 50 of 80 gives 62; a maximum of 0 throws.
                GameCanvas.scriptVars[script[2]] = (short)(cur * 100 / max); break; }
            // script[1] of 1 switches the shared hit flag; any other value gives invincibility to
            // the actor in script[2].
            case 71: if (script[1] == 1) { GameCanvas.hitFlag = true; } else { GameCanvas.activeSprites[script[2]].godMode = true; } stepScript(); return;
            case 72: if (script[1] == 1) { GameCanvas.hitFlag = false; } else { GameCanvas.activeSprites[script[2]].godMode = false; } stepScript(); return;

            // Mode -1 or 0 refills hp, 1 mp, 2 both.
            case 73: { Actor a = GameCanvas.activeSprites[script[1]];
                switch (script[2]) {
                    case -1:
                    case 0: a.restoreHp(); break;
                    case 1: a.restoreMp(); break;
                    case 2: a.restoreHp(); a.restoreMp(); break;
                }
                stepScript(); return; }
            case 74: { short anim = script[2]; int lift;
                // Each height unit adds 5: script[3] = 4 gives lift = 20, so an actor at groundY = 300
                // spawns the new one at 255. A height of -1 means no extra lift, and an id of -1
                // becomes 0.
                if (script[3] == -1) { lift = 0; } else { lift = script[3] * 5; }
                Actor a = GameCanvas.activeSprites[script[1]];
                anim = anim == -1 ? (short)0 : anim;
                Actor marker = GameCanvas.spawnActor(23, anim, true, this, null);
                marker.x = a.x; marker.y = a.groundY - 25 - lift; marker.groundY = marker.y;
                if (script[4] == 1) { scriptWaiting = true; marker.waitingActorIndex = index; return; } else { stepScript(); return; } }
            // Like opcode 10 but with the emote actor playing script[6] over the actor in
            // script[5].
            case 75: {
                if (script[3] == -1) { GameCanvas.emoteLift = 0; } else { GameCanvas.emoteLift = script[3] * 5; }
                Actor a; a = GameCanvas.activeSprites[script[5]];
                GameCanvas.emoteActor.setAnimation(script[6], true, true);
                GameCanvas.emoteActor.setFlag(16, false); focusActor = a;
                GameCanvas.openStoryScreen(GameCanvas.getInstance(), script[1] == -1 ? null : GameCanvas.strings[script[1]], GameCanvas.strings[script[2]], script[3], script[4] == 1, this, null, script[8] == 1);
                scriptWaiting = true; return; }
            case 76: GameCanvas.bannerShown = true;
                if (script[4] == -1) {
                } GameCanvas.bannerTicks = 0;
                GameCanvas.bannerText = script[1] == -1 ? "进入关卡" : GameCanvas.strings[script[1]];
                // A negative duration becomes 0.
                GameCanvas.bannerDuration = script[5]; if (script[5] < 0) { GameCanvas.bannerDuration = 0; }
                // Horizontal position choices 0, 1 and 2; -1 uses the middle one.
                switch (script[2]) {
                    case -1:
                    case 1: GameCanvas.bannerX = 120; break;
                    case 0: GameCanvas.bannerX = 100; break;
                    case 2: GameCanvas.bannerX = 140; break;
                }
                switch (script[3]) {
                    case -1:
                    case 2: GameCanvas.bannerY = 106; break;
                    case 0: GameCanvas.bannerY = 2; break;
                    case 1: GameCanvas.bannerY = 53; break;
                    case 3: GameCanvas.bannerY = 160; break;
                    case 4: GameCanvas.bannerY = 213; break;
                    case 5: GameCanvas.bannerY = 266; break;
                    case 6: GameCanvas.bannerY = 320; break;
                } stepScript(); return;
            case 77: {
                // With no quests for this actor's type it steps; otherwise the task list parks the
                // path.
                if (GameCanvas.questBook.getQuests(type).length == 0) { break; } else {
                    scriptWaiting = true; GameCanvas.openTaskList(GameCanvas.getInstance(), (Object) this, (String) null);
                    return; }
            }
            case 78: {
                // Only a quest in state 0 can be offered; script[2] of 1 shows the offer,
                // otherwise the quest is removed.
                if (GameCanvas.questBook.getQuestState(script[1]) == 0) {
                    ItemTemplate quest = GameCanvas.questBook.getQuest(script[1]);
                    if (script[2] == (byte) 1) {
                        if (quest != null) {
                            scriptWaiting = true; GameCanvas.openQuestDialog(GameCanvas.getInstance(), this, "", quest.id, "任务领取"); return;
                        } else { stepScript(); return; }
                    } else {
                        if (quest != null) { GameCanvas.questBook.removeQuest(quest.id); } stepScript(); return; }
                } else { stepScript(); return; }
            }
            case 79: {
                // An active quest shows either the finished or the stage-complete dialog.
                if (GameCanvas.questBook.isQuestActive(script[1])) {
                    ItemTemplate quest = GameCanvas.questBook.getQuest(script[1]);
                    if (quest != null) {
                        scriptWaiting = true;
                        if (GameCanvas.questBook.isQuestFinished(script[1])) {
                            GameCanvas.openQuestDialog(GameCanvas.getInstance(), this, "", quest.id, "任务完成");
                        } else { GameCanvas.openQuestDialog(GameCanvas.getInstance(), this, "", quest.id, "阶段完成"); }
                        return;
                    } else { stepScript(); return; }
                } else { stepScript(); return; }
            }
            // Compares the quest's stage with script[3] using op script[2] and stores 1 or 0 in
            // variable script[4].
            case 80: {
                int stage; stage = GameCanvas.questBook.getQuestStage(script[1]);
                if (compareValues(stage, script[2], script[3])) { GameCanvas.scriptVars[script[4]] = 1; } else { GameCanvas.scriptVars[script[4]] = 0; } stepScript(); return; }
            case 81: { short questId = script[1]; short stage = script[2];
                GameCanvas.questBook.setQuestStage(questId, stage); break; }
            case 82: {
                scriptWaiting = true; GameCanvas.showDialog(GameCanvas.getInstance(), "提示", GameCanvas.strings[script[1]], 0, 3, true, this, null); return; }
            // script[2] of 1 or more picks the large window.
            case 83: { String title; scriptWaiting = true;
                title = script[2] >= (byte) 1 ? "剧情窗口大" : "剧情窗口小"; GameCanvas.showDialog(GameCanvas.getInstance(), title, GameCanvas.strings[script[1]], 0, 3, true, this, null); return; }
            case 84: scriptWaiting = true;
                // Any value other than 0 or 1 parks the path with no dialog.
                if (script[1] == (byte) 0) { GameCanvas.showDemoDialog(GameCanvas.getInstance(), this, "演示1"); return; }
                else if (script[1] == (byte) 1) { GameCanvas.showDemoDialog(GameCanvas.getInstance(), this, "演示2"); return; }
                return;
            case 85: { Actor spawned; spawned = GameCanvas.spawnActor(script[2], 0, true, null, null);
                if (script[1] != -1) { spawned.leader = GameCanvas.activeSprites[script[1]]; }
                // respawn refills hp and mp and clears flags 4, 16 and 64 before the script
                // position is written.
                spawned.respawn(); spawned.x = script[3]; spawned.y = script[4]; spawned.groundY = spawned.y; break; }
            // Only the actor that ran this opcode keeps updating until opcode 87.
            case 86: GameCanvas.debugMode = true; GameCanvas.debugActorIndex = index; break;
            case 87: GameCanvas.debugMode = false; GameCanvas.debugActorIndex = -1; break;
            case 88: { Actor spawned; spawned = GameCanvas.spawnActor(script[2], 0, true, null, null);
                if (script[1] != -1) { spawned.leader = GameCanvas.activeSprites[script[1]]; }
                // With both coordinates -1, the position is copied from the leader, so script[1]
                // must name an actor in that case.
                if (script[3] == -1 && script[4] == -1) { spawned.x = spawned.leader.x; spawned.y = spawned.leader.y; } else { spawned.x = script[3]; spawned.y = script[4]; }
                spawned.groundY = spawned.y; effectLifetime = script[5]; break; }
            case 89: {
                driftSpeedMin = (byte) script[7]; driftSpeedMax = (byte) script[8]; driftLifetime = script[9];
                int givenAnim; givenAnim = script[5];
                int anim = 0;
                switch (script[2]) {
                    case 0: anim = GameCanvas.randomRange(0, script[6] - 1); break;
                    case 1: anim = givenAnim; break;
                    case 2: anim = GameCanvas.randomRange(0, script[6] - 1);
                        // Mode 2 avoids givenAnim. A roll equal to givenAnim moves to givenAnim + 1,
                        // or to givenAnim - 1 when givenAnim is the last index and not 0. With
                        // script[6] = 5 and givenAnim = 4, a roll of 4 becomes 3. With script[6] = 1
                        // and givenAnim = 0, it becomes 1.
                        if (anim == givenAnim) { if (givenAnim != 0 && givenAnim == script[6] - 1) { anim = givenAnim - 1; } else { anim = givenAnim + 1; } } break;
                }
                // The drift's leader is always the hero.
                Actor spawned; spawned = GameCanvas.spawnActor(script[3], anim, true, null, null); spawned.leader = player;
                if (paused) { spawned.x = x; spawned.y = player.y + 200; } else { spawned.x = x; spawned.y = y + 200; }
                spawned.groundY = spawned.y;
                // moveX is the negated roll between driftSpeedMin and driftSpeedMax, both set above
                // from script[7] and script[8].
                spawned.moveX = (short) -GameCanvas.randomRange(driftSpeedMin, driftSpeedMax);
                spawned.moveZ = 0; driftLifetime = script[9]; break; }
        }
        // Cases that break arrive here and advance one row.
        stepScript();
    }

    /**
     * Places this actor on anchor with an independent offset from GameCanvas.randomRange(0, 10) per
     * axis; type 20 gets no offset. spawnX follows x, spawnY follows y and spawnGroundY follows
     * groundY.
     */
    private void spawnNear(Actor anchor, boolean spawnHere) {
        // Each axis gets its own roll, so x, y and groundY can differ by up to 10 from one
        // another.
        int dx = GameCanvas.randomRange(0, 10);
        int dy = GameCanvas.randomRange(0, 10);
        int dGround = GameCanvas.randomRange(0, 10);
        if (this.type == 20) {
            this.x = anchor.x;
            this.groundY = anchor.groundY;
            this.y = anchor.y;
        } else {
            this.x = anchor.x + dx;
            this.groundY = anchor.groundY + dGround;
            this.y = anchor.y + dy;
        }

        // When spawnHere is false, the spawn fields come from anchor's own spawn fields plus the same
        // offsets, not from the new positions.
        if (spawnHere) {
            this.spawnX = (short)this.x;
            this.spawnY = (short)this.y;
            this.spawnGroundY = (short)this.groundY;
        } else {
            this.spawnX = (short)(anchor.spawnX + dx);
            this.spawnY = (short)(anchor.spawnY + dy);
            this.spawnGroundY = (short)(anchor.spawnGroundY + dGround);
        }

    }

    /**
     * Spawn fields come from the anchor's own spawn fields plus the offsets, not from the new
     * position.
     */
    public final void spawnAt(Actor anchor) {
        this.spawnNear(anchor, false);
    }

    public final void setAnimation(int action, boolean restart, boolean loop) {
        // Both operands of the non-short-circuit | are evaluated. A forced restart (restart) replays
        // the same animation from frame 0.
        if (restart | action != this.animState[1]) {
            this.animState[1] = action;
            this.animState[3] = this.animState[2] = 0;
            this.animState[0] = this.animation.getStepFrame(this.animState[1], this.animState[2]);
            this.animationDone = false;
            this.lastAction = -1;
            this.loopAnimation = loop;
            // holdFrame makes the next advanceAnimation call skip advancing, so frame 0 is shown for
            // at least one tick.
            this.holdFrame = true;
        }

    }

    /**
     * holdFrame skips one step after every restart, leaving animationDone false until a real step
     * reports it.
     */
    public final void advanceAnimation() {
        if (this.holdFrame) {
            this.holdFrame = false;
        } else {
            this.animationDone = this.animation.advanceFrame(this.animState, this.loopAnimation);
        }
    }

    /**
     * Flip flags are passed straight to the animation's drawing.
     */
    public final void drawFrame(Graphics g, int x, int y, boolean flipH, boolean flipV) {
        this.drawFrameIndex(g, x, y, this.lastAction != -1 ? (int)this.lastAction : this.animState[0], flipH, flipV);
    }

    private void drawFrameIndex(Graphics g, int x, int y, int frameIndex, boolean flipH, boolean flipV) {
        this.animation.drawFrame(g, this, x, y, frameIndex, flipH, flipV);
    }

    public final int getAnimation() {
        return this.animState[1];
    }

    /**
     * The step index within the current animation.
     */
    private int getFrameIndex() {
        return this.animState[2];
    }

    /**
     * Number of steps in the current animation.
     */
    private int getFrameLength() {
        return this.animation.stepCounts[this.animState[1]];
    }

    private int getHurtOffset(int side, boolean flipped) {
        return this.animation.getHurtOffset(this.animState[0], side, flipped);
    }

    /**
     * Writes into the shared hitBounds array, so the result is overwritten by the next call on this
     * actor.
     */
    private short[] getFrameBoundsA(boolean flipped) {
        int frame = this.animState[0];
        this.hitBounds[0] = (short)(this.animation.getHitOffset(frame, 0, flipped) + this.x);
        this.hitBounds[1] = (short)(this.animation.getHitOffset(frame, 1, flipped) + this.y);
        this.hitBounds[2] = (short)(this.animation.getHitOffset(frame, 2, flipped) + this.x);
        this.hitBounds[3] = (short)(this.animation.getHitOffset(frame, 3, flipped) + this.y);
        return this.hitBounds;
    }

    /**
     * Writes into the shared hurtBounds array, so the result is overwritten by the next call on this
     * actor.
     */
    private short[] getFrameBoundsB(boolean flipped) {
        int frame = this.animState[0];
        this.hurtBounds[0] = (short)(this.animation.getHurtOffset(frame, 0, flipped) + this.x);
        this.hurtBounds[1] = (short)(this.animation.getHurtOffset(frame, 1, flipped) + this.y);
        this.hurtBounds[2] = (short)(this.animation.getHurtOffset(frame, 2, flipped) + this.x);
        this.hurtBounds[3] = (short)(this.animation.getHurtOffset(frame, 3, flipped) + this.y);
        return this.hurtBounds;
    }

    /**
     * Boxes are left, top, right, bottom. A box whose left equals its right and top equals its
     * bottom never collides, and the overlap test is strict, so touching edges do not count.
     */
    private boolean collides(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
        if (this.removed) {
            return false;
        } else if (left1 != right1 || top1 != bottom1) {
            if (left2 != right2 || top2 != bottom2) {
                return left2 < right1 && top2 < bottom1 && right2 > left1 && bottom2 > top1;
            }

            return false;
        } else {
            return false;
        }
    }

    private boolean overlaps(short[] box1, short[] box2) {
        return this.collides(box1[0], box1[1], box1[2], box1[3], box2[0], box2[1], box2[2], box2[3]);
    }

    /**
     * Ranges are inclusive on both axes.
     */
    private boolean isInRange(Actor other, int rangeX, int rangeY) {
        // Compares this actor's y with the other actor's groundY.
        return inRectRange(this.x, this.y, other.x, other.groundY, rangeX, rangeY);
    }

    /**
     * Inclusive: a gap of exactly 240 passes a 240 range.
     */
    private static boolean inRectRange(int x1, int y1, int x2, int y2, int rangeX, int rangeY) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        dx = dx < 0 ? -dx : dx;
        dy = dy < 0 ? -dy : dy;
        return dy <= rangeY && dx <= rangeX;
    }

    /**
     * Inclusive on every edge; a removed actor contains nothing.
     */
    private boolean containsPoint(int px, int py, short[] box) {
        if (!this.removed && px <= box[2] && py <= box[3] && px >= box[0] && py >= box[1]) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * probeFlag only changes the fourth argument passed to GameCanvas.probe.
     */
    private static int probeTile(int x, int y) {
        if (GameCanvas.probeFlag) {
            return GameCanvas.probe(x, y, 2, true, false);
        }
        return GameCanvas.probe(x, y, 2, false, false);
    }

    /**
     * Width and height form; touching edges count as overlap, unlike collides.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1;
    }

    /**
     * Resets every cursor to 0 without holding the first frame.
     */
    private void resetState() {
        this.animState[1] = this.animState[2] = this.animState[3] = this.animState[0] = 0;
        this.holdFrame = false;
    }

    /**
     * Discards every carried effect.
     */
    private void allocEffects() {
        this.skillEffects = new Effect[9];
    }

    /**
     * Creates one effect for each stat index 0..8 that is nonzero on any equipped item. Existing
     * effects are kept. skillEffects must already be allocated.
     */
    private void applyEquipmentEffects() {
        // Only stat slots 0 to 8 of each item are checked.
        for(int i = 0; i < this.equipment.length; ++i) {
            if (this.equipment[i] != null) {
                for(short slot = 0; slot < 9; ++slot) {
                    if (this.equipment[i].stats[slot] != 0 && this.skillEffects[slot] == null) {
                        this.skillEffects[slot] = new Effect(slot);
                        this.skillEffects[slot].attach(this, false, 0, 0);
                    }
                }
            }
        }

    }

    /**
     * Carried effects update every tick; applied effects drop out once inactive.
     */
    private void updateEffects() {
        if (this.skillEffects != null) {
            for(int i = 0; i < this.skillEffects.length; ++i) {
                if (this.skillEffects[i] != null) {
                    this.skillEffects[i].update();
                }
            }
        }

        // Inactive activeEffects are dropped. skillEffects entries are never removed here.
        if (this.activeEffects != null) {
            for(int i = 0; i < this.activeEffects.length; ++i) {
                if (this.activeEffects[i] != null) {
                    this.activeEffects[i].update();
                    if (!this.activeEffects[i].active) {
                        this.activeEffects[i] = null;
                    }
                }
            }
        }

    }

    /**
     * Called with the attacker as argument; the effects an attacker carries in skillEffects become
     * applied effects on this actor.
     */
    private void applyHitEffects(Actor attacker) {
        // Skipped entirely when flag 4 is set. Each effect attacker carries is attached to this actor in
        // the same slot index.
        if (!this.hasFlag(4)) {
            if (this.activeEffects == null) {
                this.activeEffects = new Effect[9];
            }

            if (attacker != null && attacker.skillEffects != null) {
                for(int slot = 0; slot < 9; ++slot) {
                    if (attacker.skillEffects[slot] != null) {
                        if (this.activeEffects[slot] == null) {
                            this.activeEffects[slot] = new Effect(slot);
                        }

                        // Slot 2 subtracts this actor's stats 32 and 33: an attacker's 60 and 40
                        // against 25 and 20 give a 35% chance with strength 20.
                        if (slot == 2) {
                            int chance = attacker.skillEffects[slot].valueA - this.stats[32];
                            int strength = attacker.skillEffects[slot].valueB - this.stats[33];
                            if (chance > 0 && strength > 0) {
                                if (chance > 100) {
                                    chance = 100;
                                }

                                if (GameCanvas.randomRange(0, 99) < chance) {
                                    this.activeEffects[slot].attach(this, true, strength, strength);
                                }
                            }
                        } else if (slot == 8) {
                            // Slot 8 works the same with stats 36 and 37, but the strength must
                            // exceed 1.
                            int chance = attacker.skillEffects[slot].valueC - this.stats[36];
                            int strength = attacker.skillEffects[slot].valueD - this.stats[37];
                            if (chance > 0 && strength > 1) {
                                if (chance > 100) {
                                    chance = 100;
                                }

                                if (GameCanvas.randomRange(0, 99) < chance) {
                                    this.activeEffects[slot].attach(this, true, strength, strength);
                                }
                            }
                        } else {
                            // Any other carried slot is applied every time with 20 and 20.
                            this.activeEffects[slot].attach(this, true, 20, 20);
                        }
                    }
                }

            }
        }
    }

    // Debuffs are looked up in activeEffects, buffs in skillEffects.
    private boolean hasEffect(int slot, boolean debuff) {
        // Also requires Effect.isBuff to disagree with the list: a debuff slot found in
        // skillEffects does not count.
        if (debuff) {
            if (this.activeEffects != null && this.activeEffects[slot] != null && !Effect.isBuff(slot)) {
                return true;
            }
            return false;
        }
        if (this.skillEffects != null && this.skillEffects[slot] != null && Effect.isBuff(slot)) {
            return true;
        }
        return false;
    }

    /**
     * Adds only when no skill of the same type is present, marking it equipped; a duplicate
     * returns null.
     */
    private Unit addSkill(Unit skill) {
        if (this.skills == null) {
            this.skills = new ObjectList();
        }

        if (this.indexOfSkill(skill.type) == -1) {
            skill.equipped = true;
            this.skills.add(skill);
            return skill;
        } else {
            return null;
        }
    }

    private int indexOfSkill(int skillType) {
        for(int i = 0; i < this.skills.size; ++i) {
            if (skillType == this.skills.getUnitAt(i).type) {
                return i;
            }
        }

        return -1;
    }

    private void useSkill(int skillType, boolean payCost) {
        int index = this.indexOfSkill(skillType);
        if (index == -1) {
            return;
        }

        Unit skill = this.skills.getUnitAt(index);
        // payCost makes the cast check mana, cooldown and level, then pay the cost. Without it the
        // skill fires for free.
        if (payCost) {
            if (this.checkCast(skill, this == player) > 1) {
                return;
            }

            // The cost is what checkCast compared against mp.
            this.spendMp(skill.getScaledValue());
        }

        // Restarts the cooldown. cooldownElapsed counts up to cooldown in tickSkillCooldowns.
        skill.cooldownElapsed = 0;
        this.setState((byte)3);
        // Types 0 to 3 spawn their attack actors; types 4 to 6 start the timed buffs.
        switch(skill.type) {
        case 0:
            this.spawnWave(skill);
            break;
        case 1:
            this.spawnBurst(skill);
            break;
        case 2:
            this.startCooldown(skill);
            this.spawnSplash(skill);
            break;
        case 3:
            this.spawnCrack(skill);
            break;
        case 4:
            // The resistance bonus is added only from an idle timer; recasting while it runs just
            // resets the timer to 450.
            if (tranquilLightTimer == -1) {
                player.stats[26] += skill.getAmount();
            }

            tranquilLightTimer = 450;
            GameCanvas.addBuff(skill);
            GameCanvas.showMessage("开启宁静圣光", 16776960);
            break;
        case 5:
            if (freedomLightTimer == -1) {
                player.stats[27] += skill.getAmount();
            }

            freedomLightTimer = 450;
            GameCanvas.addBuff(skill);
            GameCanvas.showMessage("开启自由圣光", 16776960);
            break;
        case 6:
            // bonusSpeed[6] of 75 gives 300 ticks.
            flowSlashTimer = (short)(225 + SkillState.bonusSpeed[6]);
            GameCanvas.addBuff(skill);
            GameCanvas.showMessage("开启流光斩", 16776960);
        }

    }

    // Returns 1 if the skill can be cast, otherwise the reason code (2 mana, 3 cooldown, 4 level).
    private int checkCast(Unit skill, boolean showReason) {
        // Mana is checked first, then cooldown, then level, so the first failing check sets the
        // message.
        if (this.stats[3] < skill.getScaledValue()) {
            if (showReason) {
                GameCanvas.showMessage("法力不足", 16711680);
            }

            return 2;
        } else if (skill.cooldownElapsed < skill.cooldown) {
            if (showReason) {
                GameCanvas.showMessage("魔法未冷却", 16711680);
            }

            return 3;
        } else if (player.stats[18] < skill.requiredLevel) {
            if (showReason) {
                GameCanvas.showMessage("释放等级不足", 16711680);
            }

            return 4;
        } else {
            return 1;
        }
    }

    /**
     * Runs once per tick for both the hero and enemies.
     */
    private void tickSkillCooldowns() {
        if (this.skills != null) {
            for(int i = 0; i < this.skills.size; ++i) {
                Unit skill = this.skills.getUnitAt(i);
                if (skill.cooldownElapsed < skill.cooldown) {
                    // On map 47 every cooldown finishes at once. Otherwise it advances by one per
                    // call.
                    if (GameCanvas.mapId == 47) {
                        skill.cooldownElapsed = skill.cooldown;
                    } else {
                        ++skill.cooldownElapsed;
                    }
                }
            }
        }

    }

    private void resetSkillCooldowns() {
        // skills must be non-null. The message prints once per skill.
        for(int i = 0; i < this.skills.size; ++i) {
            System.out.println("技能全部重新冷却");
            this.skills.getUnitAt(i).cooldownElapsed = 0;
        }

    }

    /**
     * Screen position subtracts the camera and adds the shake offset. Type 129 draws its number;
     * other types draw a shadow when lifted, the frame mirrored by flag 1, an HP bar for hurt
     * fighters and a quest mark.
     */
    public final void paint(Graphics g) {
        if (!this.hidden) {
            int screenX = this.x - GameCanvas.getCameraX() + GameCanvas.shakeX;
            int screenY = this.y - GameCanvas.getCameraY() + GameCanvas.shakeY;
            switch(this.type) {
            case 129:
                GameCanvas.loadAnimation(129);
                // A number of 0 draws frame 7 instead of digits.
                if (this.stats[2] == 0) {
                    this.drawFrameIndex(g, screenX - 80, screenY, 7, false, false);
                } else {
                    if (this.hit) {
                        this.drawFrameIndex(g, screenX - 80, screenY, 4, false, false);
                    }

                    // The digit sheet is split into ten equal columns for "0123456789".
                    GameCanvas.drawNumber(g, GameCanvas.spriteImages[this.frameIds[this.getAnimation()]], String.valueOf(this.stats[2]), "0123456789", screenX, screenY, GameCanvas.spriteImages[this.frameIds[this.getAnimation()]].getWidth() / 10, GameCanvas.spriteImages[this.frameIds[this.getAnimation()]].getHeight(), 17, 1, 0);
                }
                break;
            default:
                // The shadow is drawn on the ground line groundY whenever the actor is off it.
                if (this.y != this.groundY && this.type != 19 && this.type != 128) {
                    // The shadow is a 24 by 5 rounded bar centred on x at the ground line.
                    g.setColor(4736858);
                    g.fillRoundRect(screenX - 12, this.groundY - GameCanvas.getCameraY() - 5, 24, 5, 8, 8);
                }

                if (this.type == 128) {
                    this.drawLines(g);
                    this.drawFrame(g, screenX - 2, screenY + 23, this.hasFlag(1), false);
                } else {
                    this.drawFrame(g, screenX, screenY, this.hasFlag(1), false);
                    if ((this.animation.flags & 4) != 0 && this.stats[2] > 0 && this.hpBarTicks > 0) {
                        short hp = this.stats[2] > this.stats[4] ? this.stats[4] : this.stats[2];
                        // The bar scales hp to 40 pixels: 150 of 600 gives 10.
                        int barWidth = (hp * 40) / this.stats[4];
                        g.setColor(16711680);
                        g.fillRect(screenX - 20, screenY + 8, barWidth, 5);
                        g.setColor(16777215);
                        g.drawRect(screenX - 20, screenY + 8, 40, 5);
                    }

                    // Quest mark 2 takes image 65 and mark 1 image 64; neither shows during
                    // firstFrame.
                    if (GameCanvas.questMarks.getQuestMark(this.type) == 2 && !GameCanvas.firstFrame) {
                        g.drawImage(GameCanvas.loadImage(65), screenX - 6, screenY - 65, 0);
                    } else if (GameCanvas.questMarks.getQuestMark(this.type) == 1 && !GameCanvas.firstFrame) {
                        g.drawImage(GameCanvas.loadImage(64), screenX - 4, screenY - 65, 0);
                    }
                }
            }

        }
    }

    // Script comparison: 0 <, 1 <=, 2 >, 3 >=, 4 ==, 5 !=
    private static boolean compareValues(int left, int op, int right) {
        switch(op) {
        case 0:
            if (left < right) {
                return true;
            }

            return false;
        case 1:
            if (left <= right) {
                return true;
            }

            return false;
        case 2:
            if (left > right) {
                return true;
            }

            return false;
        case 3:
            if (left >= right) {
                return true;
            }

            return false;
        case 4:
            if (left == right) {
                return true;
            }

            return false;
        case 5:
            if (left != right) {
                return true;
            }

            return false;
        default:
            return false;
        }
    }

    /**
     * Operation 6 matches 1. Operations 7 and 11 ignore value. Operations 4 and 5 throw
     * ArithmeticException on a zero operand.
     */
    private static short applyOperation(int value, int op, int operand) {
        // An unknown op returns value unchanged.
        int result = value;
        switch(op) {
        case 0:
            result = operand;
            break;
        case 1:
            result = value + operand;
            break;
        case 2:
            result = value - operand;
            break;
        case 3:
            result = value * operand;
            break;
        case 4:
            result = value / operand;
            break;
        case 5:
            result = value % operand;
            break;
        case 6:
            result = value + operand;
            break;
        case 7:
            result = Math.abs(operand);
            break;
        case 8:
            result = value & operand;
            break;
        case 9:
            result = value | operand;
            break;
        case 10:
            result = value ^ operand;
            break;
        case 11:
            result = ~operand;
            break;
        case 12:
            result = value << operand;
            break;
        case 13:
            result = value >> operand;
        }

        // Only results above 32767 throw; results below -32768 are narrowed and wrap.
        if (result > 32767) {
            throw new NumberFormatException("script");
        } else {
            return (short)result;
        }
    }

    // dropTable holds (value, weight) pairs; picks one value by weight out of 100 slots.
    private int pickWeightedSlot() {
        // No table means no drop.
        if (this.dropTable == null) {
            return -1;
        } else {
            // The last pair is excluded from the weights. spawnDrop reads it as the gold range. For
            // example, {0,30, 5,20, 10,50} gives value 0 in 30 slots and value 5 in 20, with 50 slots
            // empty.
            int count = this.dropTable.length / 2 - 1;
            short[] values = new short[count];
            short[] weights = new short[count];

            int slot;
            for(slot = 0; slot < count; ++slot) {
                values[slot] = this.dropTable[slot * 2];
                weights[slot] = this.dropTable[slot * 2 + 1];
            }

            slot = 0;
            // Weights must sum to at most 100 or the fill runs past the end of slots.
            byte[] slots = new byte[100];

            for(byte entry = 0; entry < weights.length; ++entry) {
                for(byte filled = 0; filled < weights[entry]; ++slot) {
                    slots[slot] = entry;
                    ++filled;
                }
            }

            // Unfilled slots hold -1, meaning no drop.
            for(; slot < 100; ++slot) {
                slots[slot] = -1;
            }

            byte picked;
            picked = slots[GameCanvas.randomRange(0, 99)];
            // A pick of -1 returns -1, which spawnDrop treats as no drop; value 0 means gold.
            return picked != -1 ? values[picked] : picked;
        }
    }

    /**
     * Spawns one drop for a defeated owner: a weighted value from its table, gold when 0, else an
     * item. It is placed on the owner, given a 20 pixel pickup box and kept inside the side
     * bounds.
     */
    private static void spawnDrop(Actor owner) {
        // Nothing drops on map 47.
        if (GameCanvas.mapId != 47) {
            int dropValue;
            if ((dropValue = owner.pickWeightedSlot()) >= 0) {
                boolean isGold = dropValue == 0;
                Actor drop;
                (drop = GameCanvas.spawnActor(6, isGold ? 9 : (int)c.itemInfos[dropValue].iconIndex, true, null, null)).spawnAt(owner);
                drop.stats[2] = (short)dropValue;
                if (isGold) {
                    int length = owner.dropTable.length;
                    // Gold is a roll between the table's last two entries plus the owner's level:
                    // 10 to 20 at level 5 gives 15 to 25.
                    drop.stats[3] = (short)(GameCanvas.randomRange(owner.dropTable[length - 2], owner.dropTable[length - 1]) + owner.stats[18]);
                }

                // Set before the second placement, so anything that reads leader sees the owner.
                drop.leader = owner;
                // Runs again after leader is set, so the offsets are re-rolled.
                drop.spawnAt(owner);
                drop.state = 0;
                drop.onSpawn();
                // The pickup box spans 20 px on each side of x and groundY.
                drop.bounds = new short[]{-20, -20, 20, 20};
                // Only the sides are checked, with the same 10 pixel margin as the hero.
                if (nearLeftEdge(drop.x)) {
                    drop.x = GameCanvas.leftBound + 10;
                } else if (nearRightEdge(drop.x)) {
                    drop.x = GameCanvas.rightBound - 10;
                }

            }
        }
    }

    /**
     * Drop lifecycle: state 0 launches it, 1 falls until it lands, 2 waits for the hero's feet in
     * its box or 500 ticks, and 3 and 4 retire it.
     */
    private void updateDrop() {
        switch(this.state) {
        // The launch gives moveZ -20 with pushY 3 as gravity: moveZ runs -17, -14, -11, -8, -5,
        // -2, so the drop rises 57 pixels before falling back.
        case 0:
            this.moveZ = -20;
            this.pushY = 3;
            this.state = 1;
            break;
        case 1:
            if (this.y >= this.groundY && this.moveZ > 0) {
                this.stopMoving();
                this.state = 2;
            }
            break;
        case 2:
            if (this.containsPoint(player.x, player.groundY, this.computeHitBox())) {
                // Animation 9 marks gold, matching the icon chosen in spawnDrop.
                if (this.getAnimation() == 9) {
                    GameCanvas.addGold(this.stats[3]);
                    if (this.stats[3] != 0) {
                        GameCanvas.showMessage("得到" + this.stats[3] + "金", 65280);
                    }
                } else if (c.addItem(this.stats[2], 1)) {
                    GameCanvas.showMessage("得到" + c.itemInfos[this.stats[2]].name, 65280);
                } else {
                    GameCanvas.showMessage(c.itemInfos[this.stats[2]].name + "过多", 16711680);
                }

                // State 4 retires the drop on its next update.
                this.state = 4;
            } else if (this.stateTicks > 500) {
                this.stateTicks = 0;
                this.state = 3;
            }
            break;
        case 3:
            this.resetToIdle();
            break;
        case 4:
            this.resetToIdle();
        }

        // Motion runs in every state, including the tick a drop is retired.
        this.moveX += this.pushX;
        this.x += this.moveX;
        this.moveZ += this.pushY;
        this.y += this.moveZ + this.moveY;
        this.groundY += this.moveY;
        if (this.y >= this.groundY && this.moveZ > 0) {
            this.y = this.groundY;
        }

    }

    /**
     * Zeros the lift velocity and gravity; moveX and moveY are left alone.
     */
    private void stopMoving() {
        this.pushY = this.moveZ = 0;
    }

    /**
     * Sets flags 4 and 64: update then skips the actor and GameCanvas is notified. inputLocked is
     * cleared so a talk lock does not outlive the actor.
     */
    private void resetToIdle() {
        this.setFlag(68, true);
        this.inputLocked = false;
    }

    /**
     * Anchored on the ground line groundY, not y.
     */
    private short[] computeHitBox() {
        // The box follows groundY, so a lifted actor's pickup and trigger box stays on the ground.
        this.worldBounds[0] = (short)(this.bounds[0] + this.x);
        this.worldBounds[1] = (short)(this.bounds[1] + this.groundY);
        this.worldBounds[2] = (short)(this.bounds[2] + this.x);
        this.worldBounds[3] = (short)(this.bounds[3] + this.groundY);
        return this.worldBounds;
    }

    /**
     * 创建波
     * @param ref
     */
    private void spawnWave(Unit ref) {
        // Fires the type 70 wave from this actor at 20 pixels per tick. The animation variant
        // follows the hero's facing, with left and right sharing variant 2, while the motion
        // follows this actor's facing.
        Actor src = this;
        Actor wave = null;
        if (player.direction == DIR_UP) {
            wave = GameCanvas.spawnActor(70, 0, true, src, ref);
        } else if (player.direction == DIR_DOWN) {
            wave = GameCanvas.spawnActor(70, 1, true, src, ref);
        } else if (player.direction == DIR_RIGHT) {
            wave = GameCanvas.spawnActor(70, 2, true, src, ref);
        } else if (player.direction == DIR_LEFT) {
            wave = GameCanvas.spawnActor(70, 2, true, src, ref);
        }
        // value (the faction) comes from the source's flag 1: DIR_LEFT (3) when set, DIR_RIGHT (2)
        // otherwise. The direction constants double as faction codes here.
        wave.value = src.hasFlag(1) ? DIR_LEFT : DIR_RIGHT;
        wave.state = 0;
        wave.onPath = false;
        // The wave shares the caster's stats array, so later changes to the caster's stats also
        // reach it.
        wave.stats = src.stats;
        attachEffects(src, wave, ref);
        // A facing outside 0 to 3 leaves the wave at its spawn position with no motion.
        switch (direction) {
            case 0:
                wave.x = x;
                wave.groundY = groundY;
                wave.y = wave.groundY;
                wave.moveX = 0;
                wave.moveY = -20;
                return;
            case 1:
                wave.x = x;
                wave.groundY = groundY;
                wave.y = wave.groundY;
                wave.moveX = 0;
                wave.moveY = 20;
                return;
            case 2:
                wave.x = x;
                wave.groundY = groundY;
                wave.y = wave.groundY;
                wave.moveX = 20;
                wave.moveY = 0;
                return;
            case 3:
                wave.x = x;
                wave.groundY = groundY;
                wave.y = wave.groundY;
                wave.moveX = -20;
                wave.moveY = 0;
            
        }
    }
    /**
     * 创建爆破
     * @param ref
     */
    private void spawnBurst(Unit ref) {
        // Fires a type 101 burst at 5 pixels per tick in this actor's facing.
        Actor src = this;
        switch (direction) {
            case 0:
                {
                    Actor burst = GameCanvas.spawnActor(101, 0, true, src, ref);
                    burst.value = src.hasFlag(1) ? DIR_LEFT : DIR_RIGHT;
                    burst.setFlag(1, src.hasFlag(1));
                    burst.state = 0;
                    burst.onPath = false;
                    // Flag 1 is copied from the source and then overwritten, so it ends set only
                    // for the left burst.
                    burst.setFlag(1, false);
                    burst.stats = src.stats;
                    attachEffects(src, burst, ref);
                    burst.x = x;
                    burst.groundY = groundY;
                    burst.y = burst.groundY;
                    burst.moveX = 0;
                    burst.moveY = -5;
                    return;
                }
            case 1:
                {
                    Actor burst = GameCanvas.spawnActor(101, 1, true, src, ref);
                    burst.value = src.hasFlag(1) ? DIR_LEFT : DIR_RIGHT;
                    burst.setFlag(1, src.hasFlag(1));
                    burst.state = 0;
                    burst.onPath = false;
                    burst.setFlag(1, false);
                    burst.stats = src.stats;
                    attachEffects(src, burst, ref);
                    burst.x = x;
                    burst.groundY = groundY;
                    burst.y = burst.groundY;
                    burst.moveX = 0;
                    burst.moveY = 5;
                    return;
                }
            case 2:
                {
                    Actor burst = GameCanvas.spawnActor(101, 2, true, src, ref);
                    burst.value = src.hasFlag(1) ? DIR_LEFT : DIR_RIGHT;
                    burst.setFlag(1, src.hasFlag(1));
                    burst.state = 0;
                    burst.onPath = false;
                    burst.setFlag(1, false);
                    burst.stats = src.stats;
                    attachEffects(src, burst, ref);
                    burst.x = x;
                    burst.groundY = groundY;
                    burst.y = burst.groundY;
                    burst.moveX = 5;
                    burst.moveY = 0;
                    return;
                }
            case 3:
                {
                    Actor burst = GameCanvas.spawnActor(101, 2, true, src, ref);
                    burst.value = src.hasFlag(1) ? DIR_LEFT : DIR_RIGHT;
                    burst.setFlag(1, src.hasFlag(1));
                    burst.state = 0;
                    burst.onPath = false;
                    burst.setFlag(1, true);
                    burst.stats = src.stats;
                    attachEffects(src, burst, ref);
                    burst.x = x;
                    burst.groundY = groundY;
                    burst.y = burst.groundY;
                    burst.moveX = -5;
                    burst.moveY = 0;
                }
            
        }
    }
    /**
     * 创建水花
     */
    private void spawnSplash(Unit ref) {
        // Places a type 69 splash one pixel above the caster's ground line with flag 1 cleared;
        // its update pins it to the hero while its leader is the hero and supportCooldown lasts.
        Actor src = this;
        Actor splash = GameCanvas.spawnActor(69, 0, true, src, ref);
        splash.value = src.hasFlag(1) ? DIR_LEFT : DIR_RIGHT;
        splash.setFlag(1, src.hasFlag(1));
        splash.state = 0;
        splash.onPath = false;
        splash.setFlag(1, false);
        splash.stats = src.stats;
        attachEffects(src, splash, ref);
        splash.x = x;
        // The one pixel keeps y off the ground line, so paint draws the splash's shadow.
        splash.groundY = groundY - 1;
        splash.y = splash.groundY;
    }
    /**
     * 首次调用时生成附属角色，之后只刷新冷却
     */
    private void startCooldown(Unit ref) {
        // hasSupport marks that the support actor has been spawned. It is set only here and the support
        // clears it on its caster when it ends, so each actor has one support at a time and later
        // calls just refresh the cooldown.
        if (!hasSupport) {
            Actor support = GameCanvas.spawnActor(50, 0, true, this, ref);
            // Clears only bit value 4 of flags and leaves every other bit as it was.
            support.animation.flags &= 0xFFFFFFFB;
            // The cooldown supportCooldown is 30 plus the speed bonus, e.g. bonusSpeed[2] = 5 gives 35.
            supportCooldown = (short) (30 + SkillState.bonusSpeed[2]);
            support.y = support.groundY;
            hasSupport = true;
        } else {
            supportCooldown = (short) (30 + SkillState.bonusSpeed[2]);
        }
    }
    /**
     * 以指定角色为来源生成子角色
     */
    private Actor createChild(Unit ref, Actor owner) {
        // The source is owner, not this, so value, flag 1, stats and effects all come from owner.
        Actor child = GameCanvas.spawnActor(50, 1, true, owner, ref);
        child.value = owner.hasFlag(1) ? DIR_LEFT : DIR_RIGHT;
        child.setFlag(1, owner.hasFlag(1));
        child.state = 0;
        child.onPath = false;
        // The final flag 1 state is always cleared, overriding the copy from owner.
        child.setFlag(1, false);
        child.stats = owner.stats;
        attachEffects(owner, child, ref);
        return child;
    }
    /**
     * 创建地裂生成
     */
    private void spawnCrack(Unit ref) {
        // Places a type 102 actor 101 pixels above the caster's ground line; its update spawns
        // scattered strikes for skillDuration - 10 plus bonus ticks.
        System.out.println("创建地裂生成了");
        Actor src = this;
        Actor crack = GameCanvas.spawnActor(102, 0, true, this, ref);
        crack.value = src.hasFlag(1) ? DIR_LEFT : DIR_RIGHT;
        crack.setFlag(1, src.hasFlag(1));
        crack.state = 0;
        crack.onPath = false;
        crack.setFlag(1, false);
        crack.stats = src.stats;
        attachEffects(src, crack, ref);
        crack.x = x;
        crack.groundY = groundY - 101;
        crack.y = crack.groundY;
    }
    /**
     * Spawns type 15 40 pixels below the hero; its update clears confirmPending when its animation
     * ends, which opcode 50 set.
     */
    private static void spawnDebris() {
        Actor src = player;
        Actor dust = GameCanvas.spawnActor(15, 1, true, src, null);
        dust.value = src.hasFlag(1) ? DIR_LEFT : DIR_RIGHT;
        dust.setFlag(1, src.hasFlag(1));
        dust.state = 0;
        dust.onPath = false;
        dust.setFlag(1, false);
        dust.stats = src.stats;
        dust.x = src.x;
        dust.groundY = src.groundY + 40;
        dust.y = dust.groundY;
    }
    /**
     * 附加效果到子弹
     */
    private static void attachEffects(Actor src, Actor dst, Unit ref) {
        // Skill type 0 carries a slot 2 effect built from its chance and rate.
        if (ref.type == 0) {
            if (dst.skillEffects == null) {
                dst.skillEffects = new Effect[9];
            }
            dst.skillEffects[2] = new Effect(2);
            dst.skillEffects[2].attach(src, false, ref.getChance(), ref.getRate());
        }
        // Skill type 1 carries a slot 8 effect built from its power and range.
        if (ref.type == 1) {
            if (dst.skillEffects == null) {
                dst.skillEffects = new Effect[9];
            }
            dst.skillEffects[8] = new Effect(8);
            dst.skillEffects[8].attach(src, false, ref.getPower(), ref.getRange());
        }
        // armor and speed are percentage chances of also carrying slots 3 and 4; each call creates
        // fresh effects, replacing any earlier ones in those slots.
        if (GameCanvas.randomRange(0, 99) < ref.armor) {
            if (dst.skillEffects == null) {
                dst.skillEffects = new Effect[9];
            }
            dst.skillEffects[3] = new Effect(3);
            dst.skillEffects[3].attach(src, false, ref.armor, 0);
        }
        if (GameCanvas.randomRange(0, 99) < ref.speed) {
            if (dst.skillEffects == null) {
                dst.skillEffects = new Effect[9];
            }
            dst.skillEffects[4] = new Effect(4);
            dst.skillEffects[4].attach(src, false, ref.speed, 0);
        }
    }
    /**
     * Fighter presets with stats[30] above 0 carry slot 2 from stats 30 and 31, and with stats[34]
     * above 0 slot 8 from stats 34 and 35.
     */
    private void attachStatEffects() {
        if (stats[30] > 0) {
            if (skillEffects == null) {
                skillEffects = new Effect[9];
            }
            skillEffects[2] = new Effect(2);
            skillEffects[2].attach(this, false, stats[30], stats[31]);
        }
        if (stats[34] > 0) {
            if (skillEffects == null) {
                skillEffects = new Effect[9];
            }
            skillEffects[8] = new Effect(8);
            skillEffects[8].attach(this, false, stats[34], stats[35]);
        }
    }
    /**
     * 添加物品
     * @param itemId
     * @param count
     * @return 是否成功
     */
    public final boolean addItem(int itemId, int count) {
        // Creates the bag on first use.
        if (inventory == null) {
            inventory = new ObjectList();
        }
        if (inventory == null) {
            return false;
        }
        // itemId indexes GameCanvas.itemPrefabs as the prefab table. Only copies enter the bag,
        // never the prefab itself.
        ItemInstance prefab = GameCanvas.itemPrefabs[itemId];
        // Armor-like items share one entry whose flags field counts copies; the 99 cap applies
        // only when adding to an existing entry.
        if (prefab.isArmorLike()) {
            int existingIndex = this.indexOfItem(prefab);
            if (existingIndex == -1) {
                ItemInstance clone = prefab.copy();
                clone.flags += count;
                inventory.add(clone);
            } else {
                ItemInstance existing = inventory.getItemAt(existingIndex);
                existing.flags += count;
                if (existing.flags > 99) {
                    existing.flags = 99;
                }
            }
        } else {
            // Other items add count separate copies, with 0 treated as 1.
            if (count == 0) {
                count = 1;
            }
            for (int k = 0; k < count; k++) {
                ItemInstance clone = prefab.copy();
                clone.flags = 1;
                inventory.add(clone);
            }
        }
        return true;
    }
    /**
     * 卸下物品
     * @param item
     */
    private void unequipItem(ItemInstance item) {
        // For the hero, the item leaves its equipment slot and type 1 items clear one armor slot:
        // slot 0 when durability is nonzero, else slot 1.
        if (this == player) {
            int j;
            for (j = 0; j < equipment.length; j++) {
                if (equipment[j] == item) {
                    equipment[j] = null;
                    break;
                }
            }
            if (item.type == 1) {
                if (item.durability != 0) {
                    GameCanvas.armorSlots[0] = null;
                } else {
                    GameCanvas.armorSlots[1] = null;
                }
            }
            // Slot items and items without an effect restore the default avatar.
            if (item.isSlotItem() || !item.hasEffect()) {
                resetAvatar();
            }
        }
        item.bound = false;
        // Stats and carried effects are rebuilt for every actor, not only the hero.
        applyLevel(stats[18], false);
        allocEffects();
        applyEquipmentEffects();
    }
    /**
     * 减少物品数量，用完则移除
     * @param item
     * @param count
     */
    private void reduceItem(ItemInstance item, int count) {
        // Armor-like items lose count copies and leave the bag at 0 or below; others leave the bag
        // at once.
        if (item.isArmorLike()) {
            if (item.flags > 0) {
                item.flags -= count;
            }
            if (item.flags <= 0) {
                this.unequipItem(item);
                item.flags = 0;
                inventory.remove(item);
                item.bound = false;
            }
        } else {
            unequipItem(item);
            item.bound = false;
            inventory.remove(item);
        }
    }
    /**
     * 消耗物品
     * @param itemId
     * @param count
     */
    public final void consumeItem(int itemId, int count) {
        // A count of 0 does nothing; an item not in the bag is ignored.
        if (count == 0) {
            return;
        }
        int slot = this.indexOfItem(GameCanvas.itemPrefabs[itemId]);
        if (slot > -1) {
            this.reduceItem(inventory.getItemAt(slot), count);
        }
    }
    /**
     * 查找同类物品在背包中的索引，没有则返回-1
     * @param item
     */
    private int indexOfItem(ItemInstance item) {
        // inventory must already exist. addItem allocates it.
        for (int i = 0; i < inventory.size; i++) {
            if (item.subtype == inventory.getItemAt(i).subtype) {
                return i;
            }
        }
        return -1;
    }
    /**
     * wantedSubtype is matched against subtype. With no match this returns the shared prefab from
     * itemPrefabs, not a bag copy.
     */
    public static ItemInstance findItem(ObjectList items, int wantedSubtype) {
        // The first match wins.
        for (int i = 0, end = items.size; i < end; i++) {
            ItemInstance result = items.getItemAt(i);
            if (wantedSubtype == result.subtype) {
                return result;
            }
        }
        return GameCanvas.itemPrefabs[wantedSubtype];
    }
    /**
     * 恢复玩家默认动画
     */
    private void resetAvatar() {
        // When playerType is already 7, nothing is reloaded. Otherwise the current frames are
        // released before frame 7 loads, so both sets are not held at once.
        if (GameCanvas.playerType != 7) {
            // Releases the current hero's second sheet and frames before loading type 7, then
            // resets every skill cooldown.
            GameCanvas.releaseImage(GameCanvas.animations[GameCanvas.playerType].sheetIndices[1]);
            GameCanvas.releaseFrame(GameCanvas.playerType);
            System.gc();
            GameCanvas.playerType = 7;
            SpriteAnimation anim = GameCanvas.loadAnimation(7);
            player.loadFrames(7);
            player.type = 7;
            player.animation = anim;
            resetSkillCooldowns();
        }
    }
    /**
     * 合集所有装备状态数值
     */
    public final short[] sumEquipStats() {
        // Totals 0 to 8, 10 and 11 are sums over the six slots; totals 9, 12, 13 and 14 keep the
        // largest item value: items with stats[7] of 10 and 15 give 15.
        short[] result = new short[15];
        for (int i = 0; i < equipment.length; i++) {
            if (equipment[i] != null) {
                result[0] += equipment[i].power;
                result[1] += equipment[i].value;
                result[2] += equipment[i].durability;
                result[3] += equipment[i].weight;
                result[4] += equipment[i].minLevel;
                result[5] += equipment[i].maxLevel;
                result[6] += equipment[i].cooldown;
                result[7] += equipment[i].stats[0];
                result[8] += equipment[i].stats[1];
                result[9] = (short) Math.max(result[9], equipment[i].stats[2]);
                result[10] += equipment[i].stats[3];
                result[11] += equipment[i].stats[4];
                result[12] = (short) Math.max(result[12], equipment[i].stats[5]);
                result[13] = (short) Math.max(result[13], equipment[i].stats[6]);
                result[14] = (short) Math.max(result[14], equipment[i].stats[7]);
            }
        }
        return result;
    }
    /**
     * Builds 4 to 6 spark lines around (x, y - 15), each with angle, length, width, start, end,
     * colour, growth speed and spread axis; trailTicks 15 sets the lifetime.
     */
    private void initLines() {
        trailTicks = 15;
        trailLineCount = GameCanvas.randomRange(4, 6);
        trailLines = new short[trailLineCount][12];
        for (int i = 0; i < trailLines.length; i++) {
            trailLines[i][0] = (short) GameCanvas.randomRange(0, 359);//角度 0-359
            trailLines[i][1] = (short) GameCanvas.randomRange(2, 8);//长度
            trailLines[i][2] = (short) GameCanvas.randomRange(1, 4);//宽度
            //trailLines[i][3] trailLines[i][4] x,y起始坐标
            int[] sPoint = {0, 0};
            // With both bounds 10, every line starts on a radius-10 circle around (x, y - 15).
            int radius = GameCanvas.randomRange(10, 10);
            int[] s1 = GameCanvas.offsetPoint(sPoint, x, y - 15, radius, trailLines[i][0]);
            trailLines[i][3] = (short) s1[0];
            trailLines[i][4] = (short) s1[1];
            //trailLines[i][5] trailLines[i][6] x,y终点坐标
            s1[0] = trailLines[i][3];
            s1[1] = trailLines[i][4];
            int[] s2 = GameCanvas.offsetPoint(s1, trailLines[i][3], trailLines[i][4], trailLines[i][1], trailLines[i][0]);//s1是起点 trailLines[i][0]角度 trailLines[i][1]长度
            trailLines[i][5] = (short) s2[0];
            trailLines[i][6] = (short) s2[1];
            //trailLines[i][7] trailLines[i][8] trailLines[i][9] 颜色r.g.b
            trailLines[i][7] = 0xFF;
            trailLines[i][8] = 0xFF;
            trailLines[i][9] = 0xFF;
            //trailLines[i][10] 速度
            trailLines[i][10] = (short) GameCanvas.randomRange(6, 10);
            //0左右扩散, 1上下扩散
            if ((trailLines[i][0] > 45 && trailLines[i][0] < 135) || (trailLines[i][0] > 225 && trailLines[i][0] < 315)) {
                // Angles strictly inside 45..135 or 225..315 get axis 0, so drawLines shifts each
                // extra stroke along x; others shift along y.
                trailLines[i][11] = 0;
            } else {
                trailLines[i][11] = 1;
            }
        }
    }
    /**
     * Each tick lengthens each line by its speed from the fixed start, recomputes the end, and
     * lowers the stored colour by 15: over 15 ticks 255 falls to 30.
     */
    private void updateLines() {
        for (int i = 0; i < trailLines.length; i++) {
            // 长度增长
            trailLines[i][1] += trailLines[i][10];
            //trailLines[i][5] trailLines[i][6] x,y终点坐标
            int[] sPoint = {0, 0};
            sPoint[0] = trailLines[i][3];
            sPoint[1] = trailLines[i][4];
            int[] s2 = GameCanvas.offsetPoint(sPoint, trailLines[i][3], trailLines[i][4], trailLines[i][1], trailLines[i][0]);
            trailLines[i][5] = (short) s2[0];
            trailLines[i][6] = (short) s2[1];
            //颜色渐暗
            trailLines[i][7] -= 15;
            trailLines[i][8] -= 15;
            trailLines[i][9] -= 15;
        }
        // Counts down the lifetime that animateEffect checks.
        trailTicks--;
    }
    /**
     * Sets the clip to the 240 by 320 screen and draws each line once per unit of width, shifting
     * the end point one pixel per stroke along its spread axis.
     */
    private void drawLines(Graphics g) {
        g.setClip(0, 0, 240, 320);//重置裁剪区
        for (int i = 0; i < trailLines.length; i++) {
            g.setColor(trailLines[i][7], trailLines[i][8], trailLines[i][9]);
            int shiftX = 0;//偏移距离
            int shiftY = 0;
            for (int j = 0; j < trailLines[i][2]; j++) {
                // World to screen: subtract the camera position, then add the shakeX and
                // shakeY offsets.
                int x1 = trailLines[i][3] - GameCanvas.getCameraX() + GameCanvas.shakeX;
                int y1 = trailLines[i][4] - GameCanvas.getCameraY() + GameCanvas.shakeY;
                int x2 = trailLines[i][5] - GameCanvas.getCameraX() + GameCanvas.shakeX;
                int y2 = trailLines[i][6] - GameCanvas.getCameraY() + GameCanvas.shakeY;
                // Every stroke is drawn in 0xFFEF66, set after the line's stored colour.
                g.setColor(0xFFEF66);
                g.drawLine(x1, y1, x2 + shiftX, y2 + shiftY);
                if (trailLines[i][11] == 0) {
                    shiftX++;
                } else {
                    shiftY++;
                }
            }
        }
    }
}
