import java.io.DataInputStream;
import java.util.Stack;

public final class Actor {
    public static Actor player;
    public static Actor companion;
    public Skill currentSkill;
    public int tick = 0;
    public int timer = 0;
    public boolean active;
    public byte phase;
    public static boolean paused;
    public static byte globalMode;
    public static byte globalSubMode;
    public static int viewRange = 200;
    public int x;
    public int groundY;
    public int y;
    public SpriteAnimation animation;
    private byte lastAction = -1;
    public int[] animState = new int[4];
    public boolean attacking;
    public short[] frameIds;
    private boolean removed;
    public boolean hidden;
    private boolean firstUpdate = true;
    public boolean hit;
    public boolean stunned;
    public short hurtTimer;
    public int speed = 1;
    public boolean flipped;
    public boolean mirrored;
    public static Actor focusActor;
    public static int actorCount;
    public boolean selected;
    private short pathIndex = -1;
    private byte pathStep;
    private boolean pathDone;
    public byte team;
    private short targetX;
    private short targetY;
    public ObjectList statusEffects = new ObjectList();
    public Actor leader;
    public Actor target;
    public boolean inputLocked = false;
    public boolean dying = false;
    public boolean dead = false;
    public short deathTimer;
    public short respawnDelay = 60;
    public static short markX = -1;
    public static short markY = -1;
    public static short markMap = -1;
    public byte direction = DIR_UP;
    public static byte DIR_UP = 0;
    public static byte DIR_DOWN = 1;
    public static byte DIR_RIGHT = 2;
    public static byte DIR_LEFT = 3;
    public int type;
    public int flags = 68;
    public byte layer;
    public short spawnX;
    public short spawnY;
    public short spawnGroundY;
    public short index;
    public int value;
    public byte level = 1;
    public short offsetX;
    public short offsetY;
    public byte skillSlot;
    public boolean usingSkill = false;
    private short[] patrolPoints;
    private short[] savedBounds = new short[4];
    private short[] tempBounds = new short[4];
    public short[] bounds = new short[4];
    public short[] boundsOffset = new short[4];
    public short moveX;
    public short moveY;
    public short moveZ;
    public short pushX;
    public short pushY;
    public short pushZ;
    public byte[] actionTable;
    public byte[] comboTable;
    public byte[] skillTable;
    public byte state;
    public int stateTime = 0;
    public static boolean frozenAll = false;
    public static int maxLevel = 99;
    public static int cameraX;
    public static int cameraY;
    /**
     * 27 bytes, nine rows of three, read through actionEntry.
     */
    public static byte[] playerActions = {0, 1, -1, 3, 1, -1, 6, 1, 4, 24, 1, 7, 18, 1, -1, 18, 1, -1, 21, 1, -1, 21, 1, -1, 21, 1,
            -1};
    /**
     * Four rows of five, read through comboEntry.
     */
    public static final byte[] PLAYER_COMBOS = {6, -1, -1, -1, 4, 9, -1, -1, -1, 4, 12, 4, 0, 8, 4, 15, -1, -1, -1, 4};
    /**
     * Seven rows of three. Column 1 (values 0 to 6) is the index into skills used when a skill key
     * or slot is cast.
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
     * Initialised while state is still 0, so this starts at 0.
     */
    public byte prevState = state;
    public boolean canMove;
    public boolean canAttack;
    public boolean canTurn;
    public boolean canHurt;
    public boolean invincible = false;
    public byte pendingState = -1;
    public byte pendingDirection;
    /**
     * stats[2] is checked against stats[4] for hp-restoring items, and stats[3] against stats[5]
     * for mp-restoring items.
     */
    public short[] stats = new short[38];
    public boolean announce = true;
    public int markedTarget = -1;
    public int markedSkill = -1;
    public boolean autoMode = false;
    public boolean autoAttack;
    public Stack pathStack = new Stack<>();
    public short pathLength;
    public boolean pathBlocked;
    public boolean onPath = false;
    public short[] pathNodes;
    public Effect[] skillEffects;
    public Effect[] activeEffects;
    public ObjectList followers;
    public ObjectList skills;
    public ItemInstance[] equipment = new ItemInstance[6];
    public ObjectList inventory;
    private int stepCount;
    private short[][] routes;
    private int routeIndex;

    static {
        byte[] defaultActions = {0, 1, -1, 0, 1, -1, 0, 1, 0, 0, 1, 0, 0, 1, -1, 0, 1, -1, 0, 1, -1, 0, 1, -1};
        gruntActions = new byte[]{0, 1, -1, 3, 1, -1, 6, 1, 3, 15, 1, 1, -1, 1, -1, 9, 1, -1, 12, 1, -1, 21, 1, -1, 21, 1, -1};
        // Three rows of five. ARCHER_COMBOS below is one row, BOSS_COMBOS two.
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
     * Keeps one short per frame id of this type's animation. Ids are narrowed to short.
     */
    public final void loadFrames(int type) {
        GameCanvas.loadAnimation(type);
        SpriteAnimation anim = GameCanvas.animations[type];
        frameIds = new short[anim.frames.length];
        for (int i = 0; i < anim.frames.length; i++) {
            if (frameIds == null) {
                GameCanvas.frameUseCounts[anim.frames[i]]++;
            }
            frameIds[i] = (short) anim.frames[i];
        }
    }

    /**
     * Reads one actor record in a fixed order: a skipped short, type, initial state, flags, level,
     * point count, x, y, four bound shorts, then the patrol points. The order must match the data
     * exactly.
     */
    public final void load(DataInputStream stream, short index) throws Exception {
        this.index = index;
        stream.readShort();
        type = stream.readUnsignedByte();
        if (type == 7 && GameCanvas.playerType != type) {
            type = (short) GameCanvas.playerType;
        }
        animation = GameCanvas.loadAnimation(type);
        loadFrames(type);
        int initialState = stream.readUnsignedByte();
        flags = stream.readInt();
        if ((flags & 0x100) != 0) {
            // Actors with flag 0x100 are also added to trackedActors.
            GameCanvas.trackedActors.add(this);
        }
        byte levelByte;
        // 10 keeps the default level
        if ((levelByte = stream.readByte()) != 10) {
            level = levelByte;
        }
        // The stored count is halved, so a stored 8 yields 4 patrol shorts. readByte is signed, so
        // a negative byte gives a negative count and the array allocation throws.
        int pointCount = stream.readByte() >> 1;
        x = stream.readShort();
        // The spawn position is recorded here, and groundY starts equal to y.
        spawnX = (short) x;
        y = stream.readShort();
        spawnY = (short) y;
        groundY = y;
        spawnGroundY = (short) groundY;
        // Bounds live in a shared array at four shorts per actor, starting at index*4. They are
        // copied into this actor's own bounds below.
        GameCanvas.actorBounds[index * 4] = stream.readShort();
        GameCanvas.actorBounds[index * 4 + 1] = stream.readShort();
        GameCanvas.actorBounds[index * 4 + 2] = stream.readShort();
        GameCanvas.actorBounds[index * 4 + 3] = stream.readShort();
        patrolPoints = new short[pointCount];
        for (int i = 0; i < pointCount; i++) {
            patrolPoints[i] = stream.readShort();
        }
        System.arraycopy(GameCanvas.actorBounds, index << 2, bounds, 0, 4);
        // changeState runs with the stored state, then state is forced to 0. The initial state
        // only acts through what changeState does.
        changeState(initialState, true, true);
        state = 0;
    }

    /**
     * Builds an actor without stream data. Patrol points and bounds are set to -1, and it returns
     * this for chaining.
     */
    public final Actor init(int index, int type, int initialState, int flag) {
        this.index = (short) index;
        this.type = type;
        // Only the local type is swapped. The field keeps 7 while the animation and frames use the
        // player type.
        if (type == 7 && GameCanvas.playerType != type) {
            type = (short) GameCanvas.playerType;
        }
        animation = GameCanvas.loadAnimation(type);
        loadFrames(type);
        patrolPoints = new short[]{-1, -1, -1, -1};
        bounds = new short[]{-1, -1, -1, -1};
        setFlag(flag, true);
        changeState(initialState, true, true);
        state = 0;
        return this;
    }

    public final void reset() {
        phase = 0;
        // fixed actors only get their flags reset
        if (index < GameCanvas.fixedActorCount && index >= 0) {
            flags = 20;
            return;
        }
        actionTable = null;
        state = 0;
        target = null;
        hit = false;
        // The loop uses bounds.length for boundsOffset as well, so both must keep four entries.
        for (int i = 0; i < bounds.length; i++) {
            bounds[i] = 0;
            boundsOffset[i] = 0;
        }
        index = 0;
        offsetX = 0;
        offsetY = 0;
        type = 0;
        pushX = 0;
        pushY = 0;
        pushZ = 0;
        value = 0;
        // Assigning flags directly skips setFlag, so onActorFlagsChanged is not called here even
        // though bits 0x10 and 0x40 change. 84 is 0x54 (0x40, 0x10 and 0x04).
        flags = 84;
        leader = null;
        level = 1;
        spawnX = 0;
        spawnY = 0;
        spawnGroundY = 0;
        patrolPoints = null;
        skillSlot = 0;
        attacking = false;
        clearPath();
        animation = null;
        frameIds = null;
        firstUpdate = true;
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
     * True if any bit of the mask is set, not all of them.
     */
    public final boolean hasFlag(int flag) {
        if ((flags & flag) != 0) {
            return true;
        }
        return false;
    }

    public final void setFlag(int flag, boolean on) {
        if (on) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
        // Notifies whenever the mask touches 0x10 or 0x40, even if those bits already had the
        // requested value.
        if ((flag & 0x10) != 0 || (flag & 0x40) != 0) {
            GameCanvas.onActorFlagsChanged(this);
        }
    }

    /**
     * The tables are row-major: action and skill rows have 3 bytes, combo rows 5. A null table
     * throws, and reset nulls actionTable.
     */
    private int actionEntry(int row, int column) {
        return actionTable[row * 3 + column];
    }

    private int comboEntry(int row, int column) {
        return comboTable[row * 5 + column];
    }

    private int skillEntry(int row, int column) {
        return skillTable[row * 3 + column];
    }

    private byte directionTo(Actor other) {
        return directionTo(other.x, other.y);
    }

    /**
     * Horizontal wins unless dy is strictly greater than dx. Actor at (0,0): target (5,5) gives
     * DIR_RIGHT, target (3,10) gives DIR_DOWN. Equal x counts as left and equal y as up.
     */
    private byte directionTo(int tx, int ty) {
        byte dir = 0;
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
     * A fresh start builds new lists and stats. A map change, town return or reload reattaches the
     * saved ones instead.
     */
    private void initPlayer() {
        GameCanvas.playerReady = false;
        skillSlot = 0;
        direction = DIR_UP;
        setState((byte) 0);
        actionTable = playerActions;
        comboTable = PLAYER_COMBOS;
        skillTable = PLAYER_SKILLS;
        GameCanvas.selectedSkill = 0;
        if (!GameCanvas.changingMap && !GameCanvas.returningToTown && !GameCanvas.reloading) {
            skillEffects = new Effect[9];
            // Set before the start skill and item loops, because useQuickSlot reads player.stats.
            player = this;
            GameCanvas.initPlayerData();
            equipment = new ItemInstance[6];
            inventory = new ObjectList();
            skills = new ObjectList();
            for (int i = 0; i < GameCanvas.startSkills.length; i++) {
                useQuickSlot(GameCanvas.startSkills[i]);
            }
            for (int i = 0; i < GameCanvas.startItems.length; i++) {
                useQuickSlot(GameCanvas.startItems[i]);
            }
            // announce is off only while level 1 is applied.
            announce = false;
            applyLevel(1, true);
            announce = true;
            // These store references, not copies, so later edits to the player's lists and stats
            // show up in the saved fields.
            GameCanvas.savedInventory = inventory;
            GameCanvas.savedSkills = skills;
            GameCanvas.savedFollowers = followers;
            GameCanvas.savedStats = stats;
            GameCanvas.savedInventory = inventory;
            GameCanvas.savedSkills = skills;
            GameCanvas.savedEquipment = equipment;
            refreshSkills();
            refreshEquipment();
            for (int i = 0; i < GameCanvas.savedSkills.count; i++) {
                GameCanvas.savedSkills.getSkill(i).cooldown = 0;
            }
            for (int i = 0; i < GameCanvas.savedFollowers.count; i++) {
                GameCanvas.savedFollowers.getActor(i).spawnX = 0;
                GameCanvas.savedFollowers.getActor(i).stop();
                GameCanvas.savedFollowers.getActor(i).reset();
            }
        } else {
            // -1 means no saved position. It is put back to -1 at the end so a saved position is
            // used once.
            if (GameCanvas.savedX != -1) {
                x = GameCanvas.savedX;
                y = GameCanvas.savedY;
                groundY = y;
            }
            direction = GameCanvas.savedDirection;
            setState((byte) 0);
            if (GameCanvas.reloading) {
                stats = GameCanvas.savedStats;
                inventory = GameCanvas.savedInventory;
                equipment = GameCanvas.savedEquipment;
                skills = GameCanvas.savedSkills;
                followers = GameCanvas.savedFollowers;
                restoreSkills();
                restoreEquipment();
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
                restoreSkills();
                restoreEquipment();
                stats[2] = GameCanvas.savedStats[2];
                stats[3] = GameCanvas.savedStats[3];
                player = null;
                player = this;
            }
        }
        // Cleared on both paths so the next call is a fresh start unless a caller sets them again.
        // reloading is not cleared here.
        GameCanvas.returningToTown = false;
        GameCanvas.changingMap = false;
        GameCanvas.savedX = -1;
        GameCanvas.savedY = -1;
    }

    public final void handleInput(boolean force) {
        // By operator precedence, force only bypasses the dialog check. Flag 4 blocks input even
        // when force is true.
        if (!force && GameCanvas.ui().activeDialog() != null || hasFlag(4)) {
            return;
        }
        if (inputLocked) {
            return;
        }
        if (state == 0) {
            if (GameCanvas.isKeyHeld(1)) {
                direction = DIR_LEFT;
                setState((byte) 1);
                refreshAnimation();
            } else if (GameCanvas.isKeyHeld(2)) {
                direction = DIR_RIGHT;
                setState((byte) 1);
                refreshAnimation();
            }
            // Vertical keys are tested after horizontal ones, so with both held the direction ends
            // up vertical.
            if (GameCanvas.isKeyHeld(4)) {
                direction = DIR_UP;
                setState((byte) 1);
                refreshAnimation();
            } else if (GameCanvas.isKeyHeld(8)) {
                direction = DIR_DOWN;
                setState((byte) 1);
                refreshAnimation();
            }
        }
        if (GameCanvas.isKeyHeld(1)) {
            direction = DIR_LEFT;
            // Bit 1 is set facing left and cleared facing right. Up and down leave it alone, so it
            // keeps the last horizontal facing.
            setFlag(1, true);
            setAction(5);
            animState[1] = 5;
            animState[0] = animation.frameIndex(animState[1], animState[2]);
        } else if (GameCanvas.isKeyHeld(2)) {
            direction = DIR_RIGHT;
            setFlag(1, false);
            animState[1] = 5;
            animState[0] = animation.frameIndex(animState[1], animState[2]);
            setAction(5);
        }
        if (GameCanvas.isKeyHeld(4)) {
            direction = DIR_UP;
            setAction(3);
            animState[1] = 3;
            animState[0] = animation.frameIndex(animState[1], animState[2]);
        } else if (GameCanvas.isKeyHeld(8)) {
            direction = DIR_DOWN;
            setAction(4);
            animState[1] = 4;
            animState[0] = animation.frameIndex(animState[1], animState[2]);
        }
        // A release zeroes only its own axis. The actor goes back to state 0 only once the other
        // axis is also zero.
        if (GameCanvas.isKeyReleased(4)) {
            moveY = 0;
            if (moveX == 0) {
                setState((byte) 0);
                refreshAnimation();
            }
        }
        if (GameCanvas.isKeyReleased(8)) {
            moveY = 0;
            if (moveX == 0) {
                setState((byte) 0);
                refreshAnimation();
            }
        }
        if (GameCanvas.isKeyReleased(1)) {
            moveX = 0;
            if (moveY == 0) {
                setState((byte) 0);
                refreshAnimation();
            }
        }
        if (GameCanvas.isKeyReleased(2)) {
            moveX = 0;
            if (moveY == 0) {
                setState((byte) 0);
                refreshAnimation();
            }
        }
        if (GameCanvas.isKeyHeld(16)) {
            if (GameCanvas.isInTown()) {
                GameCanvas.showTip("\u4e3b\u57ce\u65e0\u6cd5\u653b\u51fb", 16711680);
            }
            if (!GameCanvas.attackBlocked) {
                setState((byte) 2);
                return;
            }
        } else {
            // Skill and quick-slot keys are only read when key 16 is not held.
            handleSkillKeys();
        }
    }

    /**
     * Keys 128, 256, 512 and 1024 use skill rows 0 to 3. The else-if chain handles one key per
     * call, earliest first. A cast counts only when castSkill returns 1.
     */
    private void handleSkillKeys() {
        if (inputLocked) {
            return;
        }
        if (!GameCanvas.attackBlocked) {
            if (GameCanvas.isKeyPressed(128)) {
                if (Progress.skillUnlocked[0] || GameCanvas.mapId == 47) {
                    int entry = skillEntry(0, 1);
                    if (castSkill((Skill) skills.get(entry), true) == 1) {
                        usingSkill = true;
                        skillSlot = 0;
                        setState((byte) 3);
                        GameCanvas.skillFlash = true;
                        GameCanvas.skillPause = true;
                        onSkillUsed();
                    }
                    return;
                }
            } else if (GameCanvas.isKeyPressed(256)) {
                if (Progress.skillUnlocked[1] || GameCanvas.mapId == 47) {
                    int entry = skillEntry(1, 1);
                    if (castSkill((Skill) skills.get(entry), true) == 1) {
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
                if (Progress.skillUnlocked[2] || GameCanvas.mapId == 47) {
                    int entry = skillEntry(2, 1);
                    if (castSkill((Skill) skills.get(entry), true) == 1) {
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
                if (Progress.skillUnlocked[3]) {
                    int entry = skillEntry(3, 1);
                    if (castSkill((Skill) skills.get(entry), true) == 1) {
                        usingSkill = true;
                        skillSlot = 3;
                        setState((byte) 3);
                        GameCanvas.skillFlash = true;
                        GameCanvas.skillPause = true;
                        onSkillUsed();
                    }
                }
                // On map 47 this row is castable while questStates[7] is not 3, checked apart from
                // the unlock above.
                if (GameCanvas.mapId == 47 && GameCanvas.questStates[7] != 3) {
                    int entry = skillEntry(3, 1);
                    if (castSkill((Skill) skills.get(entry), true) == 1) {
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
                // Quick-slot keys 2048, 4096 and 8192 map to slots 0, 1 and 2.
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
        // The skill's slot picks its table row, and column 1 of that row picks the entry in
        // skills.
        if (slot instanceof Skill) {
            byte slotIndex = ((Skill) slot).slot;
            int entry = skillEntry(slotIndex, 1);
            if (castSkill((Skill) skills.get(entry), true) == 1) {
                skillSlot = slotIndex;
                setState((byte) 3);
            }
            return;
        }
        int itemId;
        Item item;
        // An Integer with no ItemTable entry does nothing. An item restoring both hp and mp is
        // refused if either one is already full.
        if (slot instanceof Integer && (item = ItemTable.get(itemId = ((Integer) slot).intValue())) != null) {
            if (item.restore.hp > 0 && player.stats[2] >= player.stats[4]) {
                GameCanvas.ui().showMessage("\u751f\u547d\u503c\u5df2\u6ee1", true, true);
                return;
            }
            if (item.restore.mp > 0 && player.stats[3] >= player.stats[5]) {
                GameCanvas.ui().showMessage("\u80fd\u91cf\u503c\u5df2\u6ee1", true, true);
                return;
            }
            GameCanvas.itemUser.use(item);
        }
    }

    private boolean hasStatusEffects() {
        if (statusEffects.count > 0) {
            return true;
        }
        return false;
    }
}
