import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The one game canvas (240x320): key state, the game loop, map loading, actor registry, caches,
 * camera, HUD and the window stack. Almost everything is static; getInstance, ui and current all
 * return the single instance.
 */
public class GameCanvas extends Canvas implements Runnable {

    private static GameCanvas instance;
    // The MIDlet: opcode 65 opens its name form.
    XConnection midlet;
    /** Milliseconds per tick. */
    private static final int FRAME_TIME = 70;

    // ---- keys: bit i belongs to KEY_CODES[i]; the first five also to GAME_ACTIONS[i] ----
    private static final int[] KEY_CODES = {KEY_NUM4, KEY_NUM6, KEY_NUM2, KEY_NUM8, KEY_NUM5, -6, -7,
            KEY_NUM1, KEY_NUM3, KEY_NUM7, KEY_NUM9, KEY_STAR, KEY_NUM0, KEY_POUND};
    private static final int[] GAME_ACTIONS = {LEFT, RIGHT, UP, DOWN, FIRE};
    private static int heldKeys, pressedLatch, releasedLatch, pressedKeys, releasedKeys;
    public static boolean attackBlocked;
    public static int selectedSkill;
    /** Each slot holds a Unit, an Integer item id or null. */
    public static Object[] quickSlots = new Object[3];
    public static boolean skillFlash, skillPause;
    /** The c instance: applyItemEffect uses quick-slot items. */
    public static c itemUser;

    // ---- camera, shake, world ----
    private static int camX, camY;
    public static Actor focusActor;
    public static boolean collisionOn;
    public static int emoteLift;
    /** Shake offsets added to every draw. */
    public static int shakeX, shakeY;
    /** Shake magnitude passed by the callers of startShake. */
    public static int shakeMagnitude = 3;
    public static int skillShakeMagnitude = 3;
    private static int shakeTicks, shakeMode, shakeSize;
    public static int mapWidth;
    private static int mapHeight;
    public static int leftBound, rightBound, topBound, bottomBound;
    private static int tileSize, cols, rows;
    private static byte[] tiles, collision;
    private static Image tileImage;
    public static boolean probeFlag;

    // ---- maps and stages ----
    public static int entryX, entryY, targetMap, targetStage;
    public static byte entryDirection;
    /** Stages 0 and 1. */
    public static int stageCount = 2, currentStage;
    public static boolean stageChanged, mapChanged;
    public static int mapId;
    public static boolean changingMap, returningToTown, reloading;
    public static int savedX = -1, savedY = -1;
    public static byte savedDirection;
    public static boolean eventActive, firstFrame;
    public static int hpValue;
    private static final Vector events = new Vector();

    // ---- actors ----
    public static Actor[] activeSprites;
    /** Highest used slot of activeSprites, inclusive. */
    public static int activeCount = -1;
    public static int fixedActorCount;
    public static short[] actorBounds = new short[0];
    public static ObjectList trackedActors = new ObjectList();
    /** Live actors (flag 64 clear) that scanForTargets tests. */
    public static ObjectList activeList = new ObjectList();
    /** Enemy-side map actors; the one hit last has its marker set. */
    public static ObjectList effectActors = new ObjectList();
    /** Skill templates by skill id, from /skl. */
    public static Unit[] skillTemplates = new Unit[0];
    public static Actor emoteActor, comboNumberActor, comboLabelActor;
    public static int comboCount, comboTimer, maxCombo;
    public static boolean actorsStopped;
    public boolean busy;
    public static boolean paused;
    public static boolean debugMode;
    public static int debugActorIndex = -1;
    public static boolean confirmPending, exitRequested;
    public static int[] killCounts = new int[138];
    public static RawBlock[] dropTables = new RawBlock[0];
    /** Script owner ids, parallel to scripts. */
    public static ObjectList scriptOwnerIds = new ObjectList();
    /** Quest marks over NPC types (the quest book). */
    public static QuestBook questMarks;
    private static Actor[] drawList = new Actor[0];
    private static int pauseTicks;

    // ---- caches ----
    public static SpriteAnimation[] animations = new SpriteAnimation[256];
    public static Image[] spriteImages = new Image[256];
    public static int[] sheetUseCounts = new int[256];
    public static int playerType = 7;
    private static Image placeholder;

    // ---- messages, banner, windows ----
    private static final Vector messages = new Vector();
    private static String tipText;
    private static int tipColor, tipTicks;
    public static boolean bannerShown;
    public static int bannerTicks, bannerDuration, bannerX, bannerY;
    public static String bannerText;
    public static String defaultPlayerName;
    private static final Vector windows = new Vector();
    // Set while the in-game menu, or a window it opened, is up: the actors wait behind it.
    static boolean menuOpen;

    // ---- scripts ----
    /** Scripts as short[][] rows, indexed like scriptOwnerIds. */
    public static ObjectList scripts = new ObjectList();
    /** Index the next script added by addScript gets. */
    public static int scriptCount;
    public static short[] scriptVars = new short[128];
    public static int cursor;
    public static String[] strings = new String[0];
    public static boolean dirty3, dirty4;
    public static int currentLevel;
    public static boolean dirtyImages, active, hitFlag;
    public static boolean running = true;

    // ---- quests and progress ----
    public static Quest[] scriptQuests = new Quest[0];
    public static QuestBook questBook = new QuestBook(new ItemTemplate[0]);
    public static int[] questStates = new int[8];
    public static int difficulty;
    public static boolean difficulty4, autoBattle;

    // ---- player data ----
    public static int money, experience, nextLevelExp = 120, prevLevelExp, statPoints, skillPoints;
    public static int ammo, enemyGroup, enemyLevel;
    public static boolean playerDown, gameOver, invincible, playerReady;
    public static Object[] startSkills = new Object[0], startItems = new Object[0];
    public static short[] savedStats;
    public static ObjectList savedInventory, savedSkills, savedFollowers;
    public static ItemInstance[] savedEquipment;
    public static ItemInstance[] itemPrefabs = new ItemInstance[0];
    public static ObjectList wornItems = new ObjectList();
    public static ItemInstance[] armorSlots = new ItemInstance[2];
    /** The player's skill Units, one per skill type. */
    public static ObjectList playerSkills = new ObjectList();
    /** Skill-tree nodes, as a list and by index. */
    public static ObjectList skillNodes = new ObjectList();
    public static SkillState[] skillTree = new SkillState[0];
    private static final Vector activeBuffs = new Vector();
    public static boolean comboWindowOpen;
    public static int comboWindowTicks;

    // ---- music and screen effects ----
    private static Player music;
    static int musicId = -1;
    private static int musicLoop;
    private static boolean noMusicDevice;
    public static int fadeToColor, flashColor, flashFrames, flashCount;
    private static int fadeAlpha, fadeStep, fadeColor, flashTicks, whiteTicks;
    private static Actor fadeOwner, flashOwner;
    private static int[] shade = new int[240 * 16];
    private static final Random RANDOM = new Random();
    private static int tickCount;

    public GameCanvas(XConnection midlet) {
        instance = this;
        this.midlet = midlet;
        setFullScreenMode(true);
        c.loadItemInfos();
        loadTables();
        if (c.itemInfos != null) {
            itemPrefabs = new ItemInstance[c.itemInfos.length];
            for (int i = 0; i < itemPrefabs.length; i++) {
                ItemInstance prefab = itemPrefabs[i] = new ItemInstance();
                prefab.name = c.itemInfos[i].name;
                prefab.description = c.itemInfos[i].description;
                prefab.type = c.itemInfos[i].typeIndex;
                // Actor finds bag copies by subtype; findItem falls back to itemPrefabs[subtype].
                prefab.subtype = (byte) i;
                prefab.payload = new byte[0];
            }
        }
        questMarks = questBook;
        // The combo number and label, and the speaker of opcode 75 (an emote actor).
        comboNumberActor = new Actor().init(-1, 130, 0, 0);
        comboLabelActor = new Actor().init(-1, 131, 0, 0);
        emoteActor = new Actor().init(-1, 23, 0, 0);
        showMainMenu(this);
        new Thread(this).start();
    }

    /**
     * Reads the global tables. Layouts (big-endian): /str u16 n, n x UTF; /drop u8 n, n x {u8 type,
     * u8 len, len x s16}; /qst u8 n, n x {UTF name, UTF text, s16 exp, s32 money, s16 item, s8
     * count, s8 book NPC type, u8 nGoals, nGoals x UTF goal}; /skl u8 n, n x {s8 type, UTF label,
     * UTF description, s8 quality, s16 baseCooldown, s16 baseMpCost, s16 requiredLevel, s8 slot, baseChance, baseRate,
     * basePower, baseRange, armor, speed, morale}; /tree u8 n, n x {s8 skillId, UTF title, UTF
     * description, s8 section, bool enabled, s8 parentId, 3 x s8 childIds, s8 conditionType,
     * threshold, maxLevel, subtype}. A missing file keeps its empty table.
     */
    private static void loadTables() {
        String[] names = {"/str", "/drop", "/qst", "/skl", "/tree"};
        for (int f = 0; f < names.length; f++) {
            try {
                DataInputStream in = new DataInputStream(open(names[f]));
                int n = f == 0 ? in.readUnsignedShort() : in.readUnsignedByte();
                if (f == 0) {
                    strings = new String[n];
                } else if (f == 1) {
                    dropTables = new RawBlock[n];
                } else if (f == 2) {
                    scriptQuests = new Quest[n];
                    questBook = new QuestBook(new ItemTemplate[n]);
                } else if (f == 3) {
                    skillTemplates = new Unit[n];
                } else {
                    skillTree = new SkillState[n];
                }
                for (int i = 0; i < n; i++) {
                    if (f == 0) {
                        strings[i] = in.readUTF();
                    } else if (f == 1) {
                        RawBlock b = dropTables[i] = new RawBlock();
                        b.type = in.readUnsignedByte();
                        b.data = new short[in.readUnsignedByte()];
                        for (int k = 0; k < b.data.length; k++) {
                            b.data[k] = in.readShort();
                        }
                    } else if (f == 2) {
                        Quest q = scriptQuests[i] = new Quest();
                        q.name = in.readUTF();
                        q.text = in.readUTF();
                        q.rewardExp = in.readShort();
                        q.rewardMoney = in.readInt();
                        q.rewardItem = in.readShort();
                        q.rewardCount = in.readByte();
                        // The same record in the quest book: id, offering NPC type, one goal per
                        // stage; the item reward goes in statValues.
                        ItemTemplate t = questBook.quests[i] = new ItemTemplate();
                        t.id = (byte) i;
                        t.name = q.name;
                        t.experience = q.rewardExp;
                        t.price = (short) q.rewardMoney;
                        t.statValues = new short[]{q.rewardItem, q.rewardCount};
                        t.npcType = in.readByte();
                        t.goals = new SpecialInfo[in.readUnsignedByte()];
                        for (int k = 0; k < t.goals.length; k++) {
                            (t.goals[k] = new SpecialInfo()).label = in.readUTF();
                        }
                    } else if (f == 3) {
                        Unit u = skillTemplates[i] = new Unit();
                        u.type = in.readByte();
                        u.label = in.readUTF();
                        u.description = in.readUTF();
                        u.quality = in.readByte();
                        u.baseCooldown = in.readShort();
                        u.baseMpCost = in.readShort();
                        u.requiredLevel = in.readShort();
                        u.slot = in.readByte();
                        u.baseChance = in.readByte();
                        u.baseRate = in.readByte();
                        u.basePower = in.readByte();
                        u.baseRange = in.readByte();
                        u.armor = in.readByte();
                        u.speed = in.readByte();
                        u.morale = in.readByte();
                        // The working values start from the bases; count 0 means not yet learned.
                        u.cooldown = u.cooldownElapsed = u.baseCooldown;
                        u.chance = u.baseChance;
                        u.rate = u.baseRate;
                        u.power = u.basePower;
                        u.range = u.baseRange;
                    } else {
                        SkillState s = skillTree[i] = new SkillState();
                        s.skillId = in.readByte();
                        s.title = in.readUTF();
                        s.description = in.readUTF();
                        s.section = in.readByte();
                        s.enabled = in.readBoolean();
                        s.parentId = in.readByte();
                        in.readFully(s.childIds);
                        s.conditionType = in.readByte();
                        s.threshold = in.readByte();
                        s.maxLevel = in.readByte();
                        s.subtype = in.readByte();
                        skillNodes.add(s);
                    }
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static InputStream open(String name) {
        return GameCanvas.class.getResourceAsStream(name);
    }

    /**
     * Starts a new game: fresh bag and start items, a fresh skill tree, then map 0 of stage 0.
     * The player record of that map takes initPlayer's fresh-start path.
     */
    public static void startNewGame() {
        (itemUser = new c()).init();
        SkillState.resetAll();
        for (int i = 0; i < skillTree.length; i++) {
            skillTree[i].level = 0;
            skillTree[i].learnable = false;
        }
        questBook.states = new byte[questBook.quests.length];
        questBook.stages = new short[questBook.quests.length];
        // Fresh script variables: the opening scene (its guard is one of them) runs again.
        scriptVars = new short[scriptVars.length];
        // The title menu, or any window of the game left behind, goes.
        windows.removeAllElements();
        Actor.player = null;
        reloading = returningToTown = false;
        Actor.changeMap(false, false, (short) 0, (short) 0, -1, -1, Actor.DIR_UP);
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    public static GameCanvas ui() {
        return instance;
    }

    public static GameCanvas current() {
        return instance;
    }

    // ---- keys ----

    public static boolean isKeyHeld(int mask) {
        return (heldKeys & mask) != 0;
    }

    /**
     * True during the one tick after a key of the mask went down, even if it is already up again.
     */
    public static boolean isKeyPressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    public static boolean isKeyReleased(int mask) {
        return (releasedKeys & mask) != 0;
    }

    /**
     * Numeric key codes are tested before game actions, since handsets may report 1/3/7/9 as
     * GAME_A..GAME_D.
     */
    private int keyBit(int keyCode) {
        for (int i = 0; i < KEY_CODES.length; i++) {
            if (KEY_CODES[i] == keyCode) {
                return 1 << i;
            }
        }
        try {
            int action = getGameAction(keyCode);
            for (int i = 0; i < GAME_ACTIONS.length; i++) {
                if (GAME_ACTIONS[i] == action) {
                    return 1 << i;
                }
            }
        } catch (Exception e) {
            // not a key of the game
        }
        return 0;
    }

    protected synchronized void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        heldKeys |= bit;
        pressedLatch |= bit;
    }

    protected synchronized void keyReleased(int keyCode) {
        int bit = keyBit(keyCode);
        heldKeys &= ~bit;
        releasedLatch |= bit;
    }

    /**
     * Hands the presses and releases latched since the last tick to this tick.
     */
    private synchronized void latchKeys() {
        pressedKeys = pressedLatch;
        releasedKeys = releasedLatch;
        pressedLatch = releasedLatch = 0;
    }

    private static void clearKeys() {
        heldKeys = pressedLatch = releasedLatch = pressedKeys = releasedKeys = 0;
    }

    public void hideNotify() {
        clearKeys();
        paused = true;
        stopAllMusic();
    }

    protected void showNotify() {
        paused = false;
        resumeCurrentMusic();
    }

    /**
     * Back from the name form: the form already resumed the script, so this only unpauses.
     */
    public void onBack() {
        clearKeys();
        paused = false;
        repaint();
    }

    // ---- loop ----

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (!paused) {
                try {
                    tick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            repaint();
            serviceRepaints();
            long rest = FRAME_TIME - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
                // next tick
            }
        }
        stopAllMusic();
        midlet.quitGame();
    }

    /**
     * One game tick: a posted event, the top window, the actors, then the flags the actors raise.
     */
    final void tick() {
        latchKeys();
        if (!events.isEmpty()) {
            int[] event = (int[]) events.elementAt(0);
            events.removeElementAt(0);
            handleEvent(event[0], event[1]);
        }
        if (activeDialog() != null) {
            activeDialog().update(pressedKeys);
            // The keys the window took are not the hero's: FIRE that closes a dialog is no attack.
            heldKeys &= ~pressedKeys;
            pressedKeys = 0;
        } else if ((pressedKeys & 32) != 0 && Actor.player != null && !Actor.player.inputLocked) {
            openGameMenu();
        }
        menuOpen &= !windows.isEmpty();
        if (Actor.player != null && activeSprites != null && !menuOpen && --pauseTicks < 0) {
            activeList.clear();
            for (int i = 0; i <= activeCount; i++) {
                Actor a = activeSprites[i];
                if (a != null && a.animation != null && !a.hasFlag(64)) {
                    activeList.add(a);
                }
            }
            // activeSprites and activeCount are read again on every step: spawnActor may grow them.
            for (int i = 0; i <= activeCount; i++) {
                if (activeSprites[i] != null) {
                    activeSprites[i].update();
                }
            }
            for (int i = 0; i <= activeCount; i++) {
                if (activeSprites[i] != null) {
                    activeSprites[i].updateScript();
                }
            }
        }
        if (gameOver && Actor.player != null) {
            // Acted on at once, so the death penalty is taken once: full HP and MP, back to town.
            gameOver = false;
            Actor.player.stats[2] = Actor.player.stats[4];
            Actor.player.stats[3] = Actor.player.stats[5];
            returningToTown = true;
            Actor.changeMap(false, false, (short) currentStage, (short) 0, -1, -1, Actor.DIR_UP);
        }
        if (skillFlash) {
            skillFlash = false;
            whiteTicks = 2;
        } else if (whiteTicks > 0) {
            whiteTicks--;
        }
        if (skillPause) {
            skillPause = false;
            pauseTicks = 2;
        }
        dirty4 = dirty3;
        if (++comboTimer > 30) {
            comboCount = 0;
        }
        comboNumberActor.advanceAnimation();
        comboLabelActor.advanceAnimation();
        emoteActor.advanceAnimation();
        while (!messages.isEmpty() && ((int[]) ((Object[]) messages.elementAt(0))[1])[1] < tickCount) {
            messages.removeElementAt(0);
        }
        if (tipTicks > 0) {
            tipTicks--;
        }
        if (bannerShown && ++bannerTicks > (bannerDuration > 0 ? bannerDuration : 40)) {
            bannerShown = false;
        }
        if (fadeStep != 0) {
            fadeAlpha += fadeStep;
            if (fadeAlpha <= 0 || fadeAlpha >= 255) {
                fadeAlpha = fadeAlpha <= 0 ? 0 : 255;
                fadeStep = 0;
                resume(fadeOwner);
                fadeOwner = null;
            }
        }
        if (flashTicks > 0 && --flashTicks == 0) {
            resume(flashOwner);
            flashOwner = null;
        }
        if (shakeTicks > 0) {
            int offset = --shakeTicks == 0 ? 0 : (shakeTicks % 2 == 0 ? shakeSize : -shakeSize);
            shakeX = shakeMode != 1 ? offset : 0;
            shakeY = shakeMode != 0 ? offset : 0;
        }
        updateCamera();
        tickCount++;
    }

    /** Steps a script parked by a fade or flash. */
    private static void resume(Actor owner) {
        if (owner != null) {
            owner.skipStep();
        }
    }

    public void postEvent(int code, int mode, Object arg) {
        events.addElement(new int[]{code, mode});
    }

    /**
     * Event 10 loads a map (mode bit 1 reload, bit 2 fade in); event 4 is past the last stage.
     */
    private void handleEvent(int code, int mode) {
        if (code == 4) {
            // The game ends: the world stops, a closing message, then the title menu.
            Actor.player = null;
            pushWindow(new Window(null, "\u5168\u90e8\u5173\u5361\u5b8c\u6210", null, null, null) {
                protected void choose(int index) {
                    GameCanvas.removeWindow(this);
                    showMainMenu(instance);
                }
            });
            return;
        }
        if (stageChanged) {
            currentStage = targetStage;
            mapId = targetMap;
        }
        reloading |= (mode & 1) != 0;
        loadMap(mapId);
        if (Actor.player != null) {
            // Map 47 (and 46) shows the hero as sprite 137; other maps give back the weapon's.
            c.updateAvatar();
        }
        reloading = stageChanged = mapChanged = busy = false;
        if ((mode & 2) != 0) {
            fadeColor = 0;
            fadeAlpha = 255;
            fadeStep = -32;
        }
    }

    /**
     * Reads /m(id): s16 width, height, leftBound, rightBound, topBound, bottomBound, tileSet; s8
     * music, musicLoop; u8 tileSize; u16 cols, rows; cols*rows u8 tiles (255 none); cols*rows s8
     * collision (-1 blocked); u16 n, n actor records (slot = order); u16 m, m x {s16 ownerId, u16
     * rowCount, rowCount x {u8 len, len x s16}}. Actors are bound to their scripts after all are read.
     */
    private static void loadMap(int id) {
        try {
            DataInputStream in = new DataInputStream(open("/m" + id));
            mapWidth = in.readShort();
            mapHeight = in.readShort();
            leftBound = in.readShort();
            rightBound = in.readShort();
            topBound = in.readShort();
            bottomBound = in.readShort();
            loadTileSet(in.readShort());
            int tune = in.readByte();
            int loop = in.readByte();
            tileSize = in.readUnsignedByte();
            cols = in.readUnsignedShort();
            rows = in.readUnsignedShort();
            in.readFully(tiles = new byte[cols * rows]);
            in.readFully(collision = new byte[cols * rows]);
            int n = in.readUnsignedShort();
            activeSprites = new Actor[n + 32];
            actorBounds = new short[n * 4];
            trackedActors = new ObjectList();
            effectActors = new ObjectList();
            fixedActorCount = n;
            activeCount = n - 1;
            for (int i = 0; i < n; i++) {
                (activeSprites[i] = new Actor()).load(in, (short) i);
            }
            scripts = new ObjectList();
            scriptOwnerIds = new ObjectList();
            for (int s = in.readUnsignedShort(); s > 0; s--) {
                short owner = in.readShort();
                short[][] script = new short[in.readUnsignedShort()][];
                for (int r = 0; r < script.length; r++) {
                    script[r] = new short[in.readUnsignedByte()];
                    for (int k = 0; k < script[r].length; k++) {
                        script[r][k] = in.readShort();
                    }
                }
                addScript(owner, script);
            }
            in.close();
            focusActor = null;
            collisionOn = autoBattle = comboWindowOpen = playerDown = false;
            comboWindowTicks = 0;
            for (int i = 0; i < n; i++) {
                activeSprites[i].init();
                if ((activeSprites[i].animation.flags & 4) != 0) {
                    effectActors.add(activeSprites[i]);
                }
            }
            attackBlocked = isInTown();
            playerReady = true;
            if (tune >= 0 && tune != musicId) {
                playMusic(tune, loop);
            }
            updateCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Readies a map change: the hero is carried over (initPlayer's reattach path) when one exists,
     * placed at the entry point. Scripts hold until the event has run.
     */
    public static void prepareTransition() {
        changingMap = Actor.player != null;
        savedX = entryX;
        savedY = entryY;
        savedDirection = entryDirection;
        instance.busy = true;
    }

    /** Reloads the current map with the hero where he stands. */
    public void reloadMap(boolean flag) {
        if (Actor.player != null) {
            Actor.changeMap(false, false, (short) currentStage, (short) mapId, Actor.player.x,
                    Actor.player.y, Actor.player.direction);
        }
    }

    /** Switches the tile set; ids below 0 are ignored. */
    public static void loadTileSet(int id) {
        if (id >= 0) {
            tileImage = loadPng("/t" + id + ".png");
        }
    }

    /** Opcode 15: no code reads a locked state, so there is nothing to mark. */
    public static void markLocked(int id) {
    }

    /** Opcode 13: no caller says what screen 21 shows, so it opens nothing. */
    public void changeScreen(int screenId, int mode, Object[] args) {
    }

    /** Map 0 is the town. */
    public static boolean isInTown() {
        return mapId == 0;
    }

    /**
     * The collision value at a world pixel; -1 is blocked or outside the map.
     */
    public static int probe(int x, int y, int layer, boolean a, boolean b) {
        if (x < 0 || y < 0 || tileSize == 0 || x / tileSize >= cols || y / tileSize >= rows) {
            return -1;
        }
        return collision[y / tileSize * cols + x / tileSize];
    }

    /** The player runs initPlayer from init. */
    public static boolean needsScene(int type) {
        return type == 7 || type == playerType;
    }

    // ---- camera ----

    public static int getCameraX() {
        return camX;
    }

    public static int getCameraY() {
        return camY;
    }

    public static void setCameraX(int worldX, int a, int b, boolean snap) {
        camX = worldX - 120;
    }

    public static void setCameraY(int worldY, int a, int b, boolean snap) {
        camY = worldY - 160;
    }

    /**
     * Centres the view on focusActor, else the player, clamped to the map.
     */
    public static void updateCamera() {
        Actor focus = focusActor != null ? focusActor : Actor.player;
        if (focus != null) {
            camX = focus.x - 120;
            camY = focus.y - 160;
        }
        camX = Math.max(0, Math.min(camX, mapWidth - 240));
        camY = Math.max(0, Math.min(camY, mapHeight - 320));
    }

    public static boolean isOnScreen(int worldX, int worldY) {
        return worldX >= camX && worldX < camX + 240 && worldY >= camY && worldY < camY + 320;
    }

    /**
     * Mode 0 shakes sideways, 1 up and down, 2 both. A new shake replaces the running one.
     */
    public static void startShake(int ticks, int mode, int magnitude) {
        shakeTicks = ticks;
        shakeMode = mode;
        shakeSize = magnitude;
    }

    /** A skill's shake; mode -1 is none. */
    public static void playSkillShake(int duration, int mode, int magnitude) {
        if (mode >= 0) {
            startShake(duration, mode, magnitude);
        }
    }

    // ---- actors ----

    /**
     * A ready actor of type in a free pool slot (fixed map actors are never reused), starting
     * animation anim at its parent's position. With activate it is also made live.
     */
    public static Actor spawnActor(int type, int anim, boolean activate, Actor parent, Unit skill) {
        int i = fixedActorCount;
        while (i <= activeCount && activeSprites[i] != null && !activeSprites[i].hasFlag(64)) {
            i++;
        }
        if (i >= activeSprites.length) {
            Actor[] grown = new Actor[activeSprites.length * 2];
            System.arraycopy(activeSprites, 0, grown, 0, activeSprites.length);
            activeSprites = grown;
        }
        // Always a fresh actor: a finished one may still hold its spawner's stats array (shared by
        // projectiles) and its list of actors already hit, which reset() leaves as they are.
        Actor a = activeSprites[i] = new Actor();
        activeCount = Math.max(activeCount, i);
        a.init(i, type, anim, 0);
        a.leader = parent;
        a.currentSkill = skill;
        if (parent != null) {
            a.direction = parent.direction;
            a.x = parent.x;
            a.y = parent.y;
            a.groundY = parent.groundY;
        }
        if (activate) {
            a.init();
            a.onSpawn();
        }
        return a;
    }

    /** Keeps activeList in step with flag 64. */
    public static void onActorFlagsChanged(Actor a) {
        activeList.remove(a);
        if (!a.hasFlag(64) && a.index >= 0 && a.animation != null) {
            activeList.add(a);
        }
    }

    public static void freezeActors() {
        eventActive = true;
    }

    public static void thawActors() {
        eventActive = false;
    }

    public static void tickActors(boolean on) {
        actorsStopped = !on;
    }

    /** The HUD is drawn anew every frame. */
    public static void refreshPanel(int panel) {
    }

    /** Adds a script under the next free index, scriptCount. */
    public static void addScript(int id, short[][] steps) {
        scripts.add(steps);
        scriptOwnerIds.add(new Short((short) id));
        scriptCount = scripts.size;
    }

    // ---- caches ----

    /**
     * The cached animation of a type, read from /a(type) on first use with its sheet images. A
     * missing or broken file gives a blank animation.
     */
    public static SpriteAnimation loadAnimation(int type) {
        SpriteAnimation anim = animations[type];
        if (anim == null) {
            try {
                (anim = new SpriteAnimation()).load(new DataInputStream(open("/a" + type)));
            } catch (Exception e) {
                anim = blankAnimation();
            }
            for (int i = 0; i < anim.sheetIndices.length; i++) {
                loadImage(anim.sheetIndices[i]);
            }
            animations[type] = anim;
        }
        return anim;
    }

    /** No sheets, one empty frame and 64 one-step actions. */
    private static SpriteAnimation blankAnimation() {
        SpriteAnimation anim = new SpriteAnimation();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0x10000);
            out.writeShort(64);
            out.writeShort(0);
            out.writeLong(0);
            out.writeByte(0);
            out.writeShort(0);
            for (int i = 0; i < 64; i++) {
                out.writeInt(0x10001);
                out.writeByte(0);
            }
            anim.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return anim;
    }

    public static void releaseFrame(int type) {
        animations[type] = null;
    }

    public static void releaseImage(int imageId) {
        spriteImages[imageId] = null;
    }

    /** The cached image /i(id).png. */
    public static Image loadImage(int id) {
        if (spriteImages[id] == null) {
            spriteImages[id] = loadPng("/i" + id + ".png");
        }
        return spriteImages[id];
    }

    /** A missing image gives a shared blank (transparent 256x256) placeholder. */
    private static Image loadPng(String name) {
        try {
            // Read through the game's own class: the host resolves createImage(String) through the
            // current MIDlet, which the loop thread may not have yet.
            return Image.createImage(open(name));
        } catch (Exception e) {
            if (placeholder == null) {
                placeholder = Image.createRGBImage(new int[256 * 256], 256, 256, true);
            }
            return placeholder;
        }
    }

    // ---- numbers and drawing ----

    /** Uniform in [min, max], both inclusive; reversed bounds are swapped. */
    public static int randomRange(int min, int max) {
        if (min > max) {
            int t = min;
            min = max;
            max = t;
        }
        return min + (RANDOM.nextInt() >>> 1) % (max - min + 1);
    }

    /** Components are masked so none spills into another. */
    public static int packRgb(int r, int g, int b) {
        return (r & 255) << 16 | (g & 255) << 8 | b & 255;
    }

    /**
     * value plus (add) or minus value*rate/10^digits: digits 2 is percent, 3 per mille.
     */
    public static int calcStat(int value, int rate, int digits, boolean add, boolean flag) {
        int scale = 1;
        for (int i = 0; i < digits; i++) {
            scale *= 10;
        }
        int delta = value * rate / scale;
        return add ? value + delta : value - delta;
    }

    /** The point at radius from (x, y) in direction angleDeg, into out (or a new array). */
    public static int[] offsetPoint(int[] out, int x, int y, int radius, int angleDeg) {
        if (out == null) {
            out = new int[2];
        }
        out[0] = x + radius * sin1024(angleDeg + 90) / 1024;
        out[1] = y + radius * sin1024(angleDeg) / 1024;
        return out;
    }

    /** Sine scaled by 1024 (Bhaskara's approximation, integer only). */
    private static int sin1024(int deg) {
        deg = (deg % 360 + 360) % 360;
        int x = deg % 180;
        int v = 4096 * x * (180 - x) / (40500 - x * (180 - x));
        return deg < 180 ? v : -v;
    }

    /**
     * Draws text with a strip of glyphs laid out as charset; anchor HCENTER or RIGHT moves the
     * whole string. Characters not in charset leave a gap.
     */
    public static void drawNumber(Graphics g, Image strip, String text, String charset, int x, int y,
                                  int glyphW, int glyphH, int anchor, int spacing, int extra) {
        if (strip == null || glyphW <= 0) {
            return;
        }
        int width = text.length() * (glyphW + spacing) - spacing;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        for (int i = 0; i < text.length(); i++) {
            int k = charset.indexOf(text.charAt(i));
            if (k >= 0 && (k + 1) * glyphW <= strip.getWidth() && glyphH <= strip.getHeight()) {
                g.drawRegion(strip, k * glyphW, 0, glyphW, glyphH, 0, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += glyphW + spacing;
        }
    }

    // ---- messages ----

    /** Adds a coloured line to the message log (four lines, each shown for 45 ticks). */
    public static void showMessage(String text, int rgb) {
        if (messages.size() >= 4) {
            messages.removeElementAt(0);
        }
        messages.addElement(new Object[]{text, new int[]{rgb, tickCount + 45}});
    }

    /** A short centred notice. */
    public void showMessage(String text, boolean a, boolean b) {
        showTip(text, 0xFFFFFF);
    }

    /** Sets the one tip line; repeated calls only refresh it. */
    public static void showTip(String text, int rgb) {
        tipText = text;
        tipColor = rgb;
        tipTicks = 30;
    }

    // ---- windows ----

    public static void pushWindow(Window w) {
        windows.addElement(w);
    }

    public static void removeWindow(Window w) {
        windows.removeElement(w);
    }

    /** The top window, or null. */
    public Window activeDialog() {
        return windows.isEmpty() ? null : (Window) windows.lastElement();
    }

    // ---- quests and player data ----

    public static void startQuest(Quest q) {
        q.started = q.accepted = true;
    }

    /** Completes once and pays the quest's experience, money and item. */
    public static void completeQuest(Quest q) {
        if (q.completed) {
            return;
        }
        q.completed = true;
        experience += q.rewardExp;
        addGold(q.rewardMoney);
        if (q.rewardItem >= 0 && q.rewardCount > 0) {
            c.addItem(q.rewardItem, q.rewardCount);
        }
    }

    /** Offers the quest. */
    public static void flagQuest(Quest q) {
        q.started = true;
    }

    /** Clears the progress; all also withdraws the offer. */
    public static void resetQuest(Quest q, boolean all) {
        q.accepted = q.flagged = q.completed = false;
        q.started &= !all;
    }

    /**
     * Resets the progress of a new game; the skill list is copied from the templates.
     */
    public static void initPlayerData() {
        experience = prevLevelExp = money = statPoints = cursor = selectedSkill = 0;
        nextLevelExp = 120;
        // Level 1's skill point, so a new hero can learn a first skill.
        skillPoints = 1;
        quickSlots = new Object[3];
        killCounts = new int[138];
        scriptVars = new short[128];
        questStates = new int[8];
        for (int i = 0; i < scriptQuests.length; i++) {
            resetQuest(scriptQuests[i], true);
        }
        Unit.resetState();
        playerSkills = new ObjectList();
        for (int i = 0; i < skillTemplates.length; i++) {
            playerSkills.add(skillTemplates[i].copy());
        }
    }

    /** A timed buff, listed once. */
    public static void addBuff(Unit skill) {
        if (!activeBuffs.contains(skill)) {
            activeBuffs.addElement(skill);
        }
    }

    public static void removeBuffsOfType(int type) {
        for (int i = activeBuffs.size() - 1; i >= 0; i--) {
            if (((Unit) activeBuffs.elementAt(i)).type == type) {
                activeBuffs.removeElementAt(i);
            }
        }
    }

    public static void clearBuffs() {
        activeBuffs.removeAllElements();
    }

    public static void addGold(int n) {
        money = Math.min(money + n, 999999);
    }

    /**
     * Writes the game to the RecordStore "save(slot)", one record: name, stage, map, position,
     * facing, money, experience, thresholds, points, 38 stats, scriptVars, quest flags, skill counts,
     * cooldowns and working values, tree node level, SkillState.save, c.writeState, quick slots,
     * cursor, questStates, killCounts, the quest book's states and stages.
     */
    public static void saveRecordStore(int slot) {
        Actor p = Actor.player;
        if (p == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(defaultPlayerName == null ? "" : defaultPlayerName);
            out.writeShort(currentStage);
            out.writeShort(mapId);
            out.writeShort(p.x);
            out.writeShort(p.y);
            out.writeByte(p.direction);
            out.writeInt(money);
            out.writeInt(experience);
            out.writeInt(nextLevelExp);
            out.writeInt(prevLevelExp);
            out.writeShort(statPoints);
            out.writeShort(skillPoints);
            for (int i = 0; i < 38; i++) {
                out.writeShort(p.stats[i]);
            }
            out.writeShort(scriptVars.length);
            for (int i = 0; i < scriptVars.length; i++) {
                out.writeShort(scriptVars[i]);
            }
            out.writeByte(scriptQuests.length);
            for (int i = 0; i < scriptQuests.length; i++) {
                out.writeBoolean(scriptQuests[i].started);
                out.writeBoolean(scriptQuests[i].accepted);
                out.writeBoolean(scriptQuests[i].flagged);
                out.writeBoolean(scriptQuests[i].completed);
            }
            out.writeByte(playerSkills.size);
            for (int i = 0; i < playerSkills.size; i++) {
                Unit u = playerSkills.getUnitAt(i);
                out.writeByte(u.count);
                out.writeShort(u.cooldownElapsed);
                out.writeShort(u.cooldown);
                out.writeByte(u.chance);
                out.writeByte(u.rate);
                out.writeByte(u.power);
                out.writeByte(u.range);
            }
            out.writeByte(skillTree.length);
            for (int i = 0; i < skillTree.length; i++) {
                out.writeByte(skillTree[i].level);
                out.writeBoolean(skillTree[i].learnable);
            }
            SkillState.save(out);
            c.writeState(out);
            // Quick slots: kind 0 empty, 1 skill (by type), 2 item id.
            for (int i = 0; i < 3; i++) {
                Object entry = quickSlots[i];
                out.writeByte(entry instanceof Unit ? 1 : entry instanceof Integer ? 2 : 0);
                out.writeShort(entry instanceof Unit ? ((Unit) entry).type : entry instanceof Integer ? ((Integer) entry).intValue() : -1);
            }
            out.writeShort(cursor);
            for (int i = 0; i < 8; i++) {
                out.writeInt(questStates[i]);
            }
            for (int i = 0; i < 138; i++) {
                out.writeInt(killCounts[i]);
            }
            out.writeByte(questBook.states.length);
            for (int i = 0; i < questBook.states.length; i++) {
                out.writeByte(questBook.states[i]);
                out.writeShort(questBook.stages[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("save" + slot, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a slot back in saveRecordStore's order and reloads its map through
     * Actor.changeMap(true, ...), so that initPlayer takes the reload path with the saved* fields.
     * An empty slot is refused with a message (over the title menu when no game is running).
     */
    public static void loadRecordStore(int slot) {
        byte[] data = null;
        try {
            RecordStore store = RecordStore.openRecordStore("save" + slot, false);
            if (store.getNumRecords() > 0) {
                data = store.getRecord(1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // no store: the slot is empty
        }
        if (data == null) {
            if (Actor.player == null) {
                showMainMenu(instance);
            }
            pushWindow(new Window("提示", "该存档为空", null, null, null));
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Starts from a new game's player data, then overwrites it with the record.
            initPlayerData();
            XConnection.playerName = defaultPlayerName = in.readUTF();
            int stage = in.readShort();
            int map = in.readShort();
            int x = in.readShort();
            int y = in.readShort();
            int direction = in.readByte();
            money = in.readInt();
            experience = in.readInt();
            nextLevelExp = in.readInt();
            prevLevelExp = in.readInt();
            statPoints = in.readShort();
            skillPoints = in.readShort();
            savedStats = new short[38];
            for (int i = 0; i < 38; i++) {
                savedStats[i] = in.readShort();
            }
            scriptVars = new short[in.readShort()];
            for (int i = 0; i < scriptVars.length; i++) {
                scriptVars[i] = in.readShort();
            }
            for (int i = 0, n = in.readUnsignedByte(); i < n; i++) {
                Quest q = scriptQuests[i];
                q.started = in.readBoolean();
                q.accepted = in.readBoolean();
                q.flagged = in.readBoolean();
                q.completed = in.readBoolean();
            }
            for (int i = 0, n = in.readUnsignedByte(); i < n; i++) {
                Unit u = playerSkills.getUnitAt(i);
                u.count = in.readByte();
                u.cooldownElapsed = in.readShort();
                u.cooldown = in.readShort();
                u.chance = in.readByte();
                u.rate = in.readByte();
                u.power = in.readByte();
                u.range = in.readByte();
            }
            for (int i = 0, n = in.readUnsignedByte(); i < n; i++) {
                skillTree[i].level = in.readByte();
                skillTree[i].learnable = in.readBoolean();
            }
            SkillState.resetAll();
            SkillState.load(in);
            itemUser = new c();
            c.readState(in);
            for (int i = 0; i < 3; i++) {
                int kind = in.readByte();
                int id = in.readShort();
                for (int k = 0; kind == 1 && k < playerSkills.size; k++) {
                    if (playerSkills.getUnitAt(k).type == id) {
                        quickSlots[i] = playerSkills.getUnitAt(k);
                    }
                }
                if (kind == 2) {
                    quickSlots[i] = new Integer(id);
                }
            }
            cursor = in.readShort();
            for (int i = 0; i < 8; i++) {
                questStates[i] = in.readInt();
            }
            for (int i = 0; i < 138; i++) {
                killCounts[i] = in.readInt();
            }
            for (int i = 0, n = in.readUnsignedByte(); i < n; i++) {
                questBook.states[i] = in.readByte();
                questBook.stages[i] = in.readShort();
            }
            in.close();
            // The worn items, and the lists initPlayer hands to the reloaded hero.
            wornItems = new ObjectList();
            for (int i = 0; i < c.equippedSlots.length; i++) {
                if (c.equippedSlots[i] != null) {
                    wornItems.add(c.equippedSlots[i]);
                }
            }
            savedSkills = playerSkills;
            savedInventory = new ObjectList();
            savedEquipment = new ItemInstance[6];
            savedFollowers = new ObjectList();
            Actor.changeMap(true, false, (short) stage, (short) map, x, y, direction);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- music ----

    /** Plays /s(id).mid; mode 0 plays once, any other value loops. */
    public static void playMusic(int id, int mode) {
        stopAllMusic();
        musicId = id;
        musicLoop = mode;
        resumeCurrentMusic();
    }

    /** Stops the tune but remembers it for resumeCurrentMusic. */
    public static void stopAllMusic() {
        if (music != null) {
            try {
                music.close();
            } catch (Exception e) {
                // already closed
            }
            music = null;
        }
    }

    /** Restarts the remembered tune unless it plays already; a missing tune is forgotten. */
    public static void resumeCurrentMusic() {
        if (music != null || musicId < 0) {
            return;
        }
        try {
            InputStream in = open("/s" + musicId + ".mid");
            if (in == null) {
                musicId = -1;
                return;
            }
            if (noMusicDevice) {
                return;
            }
            music = Manager.createPlayer(in, "audio/midi");
            if (music.getState() != Player.UNREALIZED) {
                // The host has no MIDI device: the game stays silent and tries no other tune.
                noMusicDevice = true;
                music = null;
                return;
            }
            music.setLoopCount(musicLoop == 0 ? 1 : -1);
            music.start();
        } catch (Throwable e) {
            music = null;
            musicId = -1;
        }
    }

    // ---- screen effects ----

    /** Fades out to fadeToColor, keeps the screen covered, then resumes owner. */
    public static void startFadeTo(Actor owner) {
        fadeColor = fadeToColor;
        fadeStep = 32;
        fadeOwner = owner;
    }

    /** Fades in from fadeToColor, then resumes owner. */
    public static void startFade(Actor owner) {
        fadeColor = fadeToColor;
        fadeAlpha = 255;
        fadeStep = -32;
        fadeOwner = owner;
    }

    /** Flashes flashColor flashCount times for flashFrames ticks each, then resumes owner. */
    public static void startFlash(Actor owner) {
        flashTicks = 2 * Math.max(1, flashCount) * Math.max(1, flashFrames);
        flashOwner = owner;
    }

    // ---- painting ----

    protected void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        int ox = shakeX - camX;
        int oy = shakeY - camY;
        if (tiles != null && tileSize > 0 && tileImage != null) {
            int perRow = tileImage.getWidth() / tileSize;
            int total = perRow * (tileImage.getHeight() / tileSize);
            for (int r = camY / tileSize; r <= (camY + 319) / tileSize && r < rows; r++) {
                for (int k = camX / tileSize; k <= (camX + 239) / tileSize && k < cols; k++) {
                    int t = tiles[r * cols + k] & 255;
                    if (t != 255 && t < total) {
                        g.drawRegion(tileImage, t % perRow * tileSize, t / perRow * tileSize, tileSize,
                                tileSize, 0, k * tileSize + ox, r * tileSize + oy, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        Actor[] sprites = activeSprites;
        if (sprites != null) {
            if (drawList.length < sprites.length) {
                drawList = new Actor[sprites.length];
            }
            // Visible actors (flags 16 and 64 clear), sorted by ground line.
            int n = 0;
            for (int i = 0; i <= activeCount && i < sprites.length; i++) {
                Actor a = sprites[i];
                if (a != null && a.animation != null && !a.hasFlag(16) && !a.hasFlag(64)) {
                    int j = n++;
                    while (j > 0 && drawList[j - 1].groundY > a.groundY) {
                        drawList[j] = drawList[j - 1];
                        j--;
                    }
                    drawList[j] = a;
                }
            }
            for (int i = 0; i < n; i++) {
                drawList[i].paint(g);
                g.setClip(0, 0, 240, 320);
            }
        }
        if (Actor.player != null) {
            paintHud(g);
        }
        if (fadeAlpha > 0) {
            overlay(g, fadeColor, fadeAlpha);
        }
        if (flashTicks > 0 && flashTicks / Math.max(1, flashFrames) % 2 == 1) {
            overlay(g, flashColor, 255);
        }
        if (whiteTicks > 0) {
            overlay(g, 0xFFFFFF, 128);
        }
        for (int i = 0; i < windows.size(); i++) {
            ((Window) windows.elementAt(i)).paint(g);
        }
    }

    /**
     * HP, MP, level, money, experience, skill rows 1/3/7/9 with cooldowns, quick slots, buffs, boss
     * bar, combo, messages, tip and banner.
     */
    private static void paintHud(Graphics g) {
        short[] stats = Actor.player.stats;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        bar(g, 4, 4, 80, 6, stats[2], stats[4], 0xFF0000);
        bar(g, 4, 12, 80, 6, stats[3], stats[5], 0x0080FF);
        bar(g, 0, 316, 240, 4, experience - prevLevelExp, nextLevelExp - prevLevelExp, 0xFFFF00);
        g.setColor(0xFFFFFF);
        g.drawString((defaultPlayerName == null ? "" : defaultPlayerName + " ") + "Lv" + stats[18] + " "
                + stats[2] + "/" + stats[4], 88, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u91d1" + money, 236, 2, Graphics.TOP | Graphics.RIGHT);
        g.drawString("\u653b" + stats[23], 88, 14, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < trackedActors.size; i++) {
            Actor boss = (Actor) trackedActors.get(i);
            if (boss.stats[2] > 0 && !boss.hasFlag(64)) {
                bar(g, 40, 24, 160, 5, boss.stats[2], boss.stats[4], 0xFF00FF);
                break;
            }
        }
        ObjectList skills = Actor.player.skills;
        for (int i = 0; i < 7; i++) {
            Object slot = i >= 4 ? quickSlots[i - 4] : skills != null && i < skills.size ? skills.get(i) : null;
            int x = 4 + i * 33;
            String label = "";
            if (slot instanceof Unit) {
                Unit u = (Unit) slot;
                label = u.label == null ? "" : u.label;
                if (u.cooldownElapsed < u.cooldown && u.cooldown > 0) {
                    g.setColor(0x404080);
                    g.fillRect(x, 290, 30, 22 * (u.cooldown - u.cooldownElapsed) / u.cooldown);
                }
            } else if (slot instanceof Integer && c.itemInfos != null) {
                label = c.itemInfos[((Integer) slot).intValue()].name;
            }
            g.setColor(0xFFFFFF);
            g.drawRect(x, 290, 30, 22);
            g.drawString(label.length() > 2 ? label.substring(0, 2) : label, x + 15, 294, Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 0; i < activeBuffs.size(); i++) {
            String label = ((Unit) activeBuffs.elementAt(i)).label;
            g.drawString(label == null || label.length() == 0 ? "*" : label.substring(0, 1), 236 - i * 14, 34,
                    Graphics.TOP | Graphics.RIGHT);
        }
        if (comboCount > 1) {
            g.setColor(0xFFFF00);
            g.drawString(comboCount + "\u8fde\u51fb", 236, 60, Graphics.TOP | Graphics.RIGHT);
        }
        for (int i = 0; i < messages.size(); i++) {
            Object[] m = (Object[]) messages.elementAt(i);
            g.setColor(((int[]) m[1])[0]);
            g.drawString((String) m[0], 4, 226 + i * 15, Graphics.TOP | Graphics.LEFT);
        }
        if (tipTicks > 0 && tipText != null) {
            g.setColor(tipColor);
            g.drawString(tipText, 120, 140, Graphics.TOP | Graphics.HCENTER);
        }
        if (bannerShown && bannerText != null) {
            g.setColor(0xFFFFFF);
            g.drawString(bannerText, bannerX, Math.max(bannerY, 16), Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    private static void bar(Graphics g, int x, int y, int w, int h, int value, int max, int rgb) {
        g.setColor(rgb);
        g.fillRect(x, y, max > 0 ? w * Math.max(0, Math.min(value, max)) / max : 0, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w, h);
    }

    /** Covers the screen with rgb at alpha (0..255). */
    private static void overlay(Graphics g, int rgb, int alpha) {
        if (alpha >= 255) {
            g.setColor(rgb);
            g.fillRect(0, 0, 240, 320);
            return;
        }
        int argb = alpha << 24 | rgb & 0xFFFFFF;
        if (shade[0] != argb) {
            for (int i = 0; i < shade.length; i++) {
                shade[i] = argb;
            }
        }
        for (int y = 0; y < 320; y += 16) {
            g.drawRGB(shade, 0, 240, 0, y, 240, 16, true);
        }
    }

    // ---- UI windows (Window.java); a parked script resumes when its window closes ----

    /**
     * Text dialog. A title starting with "剧情" only picks the story window's size, so it is not
     * shown.
     */
    public static void showDialog(GameCanvas canvas, String title, String text, int icon, int style, boolean flag, Object listener, String tag) {
        pushWindow(new Window(title.startsWith("剧情") ? null : title, text, null, listener, tag));
    }

    /**
     * Conversation box: the speaker's name (null for none) over the text. The speaking actor that
     * opcode 75 names (Actor.focusActor) gets its emote, emoteActor, emoteLift above its
     * head while the box is open.
     */
    public static void openStoryScreen(GameCanvas canvas, String speaker, String text, int n, boolean a, Object listener, String tag, boolean b) {
        final Actor talker = Actor.focusActor;
        Actor.focusActor = null;
        pushWindow(new Window(speaker, text, null, listener, tag) {
            public void paint(Graphics graphics) {
                if (talker != null && !emoteActor.hasFlag(16)) {
                    emoteActor.drawFrame(graphics, talker.x - camX, talker.groundY - 25 - emoteLift - camY, false, false);
                }
                super.paint(graphics);
            }
        });
    }

    /**
     * Choice list. The 0-based choice goes into scriptVars[resultVar] before the script resumes.
     */
    public static void openPopupMenu(GameCanvas canvas, String title, String[] options, Object listener, final int resultVar) {
        pushWindow(new Window(title, null, options, listener, null) {
            protected void choose(int index) {
                GameCanvas.scriptVars[resultVar] = (short) index;
                close();
            }
        });
    }

    /**
     * Level-entry prompt. Both choices clear flag 8 on the actors, and the first also changes the
     * map. The script has already stepped on, so closing does not resume it.
     */
    public static void openSelectList(GameCanvas canvas, String[] options, Object listener, final boolean reload, final boolean transition, final int stage, final int map, final int x, final int y, final int direction) {
        pushWindow(new Window(null, null, options, listener, null) {
            protected void choose(int index) {
                for (int i = 0; GameCanvas.activeSprites != null && i < GameCanvas.activeSprites.length; i++) {
                    Actor a = GameCanvas.activeSprites[i];
                    if (a != null && a.animation != null) {
                        a.setFlag(8, false);
                    }
                }
                if (index == 0) {
                    Actor.changeMap(reload, transition, (short) stage, (short) map, x, y, direction);
                }
                GameCanvas.removeWindow(this);
            }
        });
    }

    /**
     * Shop: buys the listed item ids (buying true) or sells the bag's unequipped items at half price
     * (buying false; an unsellable one is refused). It stays open until the last entry, "离开", is
     * chosen.
     */
    public static void openShopList(GameCanvas canvas, final boolean buying, int shopId, final short[] items, Object listener, String tag) {
        pushWindow(new Window(buying ? "购买" : "出售", null, new String[0], listener, tag) {
            private ObjectList goods = new ObjectList();
            {
                refresh();
            }

            private void refresh() {
                goods.clear();
                for (int i = 0; buying && i < items.length; i++) {
                    if (items[i] >= 0) {
                        goods.add(new ActiveSkill(items[i]));
                    }
                }
                for (int i = 0; !buying && i < c.inventory.size; i++) {
                    if (!c.inventory.items[i].equipped) {
                        goods.add(c.inventory.items[i]);
                    }
                }
                options = new String[goods.size + 1];
                for (int i = 0; i < goods.size; i++) {
                    ItemInfo info = ((ActiveSkill) goods.get(i)).template;
                    options[i] = info.name + " " + (buying ? "" + info.price : info.sellable ? "" + info.price / 2 : "不可出售");
                }
                options[goods.size] = "离开";
                backIndex = goods.size;
                selected = Math.min(selected, goods.size);
            }

            protected void choose(int index) {
                if (index == goods.size) {
                    close();
                    return;
                }
                ActiveSkill item = (ActiveSkill) goods.get(index);
                if (!buying && !item.template.sellable) {
                    GameCanvas.showTip(item.template.name + "无法出售", 0xFF0000);
                } else if (!buying) {
                    GameCanvas.addGold(item.template.price / 2);
                    c.removeItem(item, 1);
                } else if (GameCanvas.money < item.template.price) {
                    GameCanvas.showTip("金钱不足", 0xFF0000);
                } else if (c.addItem(item.itemId, 1)) {
                    GameCanvas.money -= item.template.price;
                } else {
                    GameCanvas.showTip(item.template.name + "过多", 0xFF0000);
                }
                refresh();
            }
        });
    }

    /**
     * Story page: the lines as a paged dialog, with the preview actor (if any) animated above it.
     */
    public static void openStoryMenu(GameCanvas canvas, String[] lines, final Actor preview, int n, boolean a, Object listener, String tag, boolean b, int m) {
        StringBuffer text = new StringBuffer(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            text.append('\n').append(lines[i]);
        }
        pushWindow(new Window(null, text.toString(), null, listener, tag) {
            public void paint(Graphics graphics) {
                if (preview != null && preview.animation != null) {
                    preview.advanceAnimation();
                    preview.drawFrame(graphics, 120, 120, false, false);
                }
                super.paint(graphics);
            }
        });
    }

    public static void showPopup(GameCanvas canvas, String text, int a, int b, Object listener, String tag) {
        pushWindow(new Window(null, text, null, listener, tag));
    }

    /**
     * The quest's text when it is taken, or its rewards when it is handed in.
     */
    public static void showTaskDialog(GameCanvas canvas, Quest q, boolean completed, Object listener, String tag) {
        pushWindow(new Window(q.name, completed ? "任务完成\n经验 " + q.rewardExp + "\n金钱 " + q.rewardMoney
                + (q.rewardItem >= 0 ? "\n" + c.itemInfos[q.rewardItem].name + " x" + q.rewardCount : "") : q.text, null, listener, tag));
    }

    /**
     * Quest book window: the quest's name and stages. "任务领取" takes the quest when confirmed
     * (back declines); "任务完成" hands it in for its experience and price.
     */
    public static void openQuestDialog(GameCanvas canvas, Object listener, String text, final int questKind, final String label) {
        final ItemTemplate q = questBook.getQuest(questKind);
        StringBuffer body = new StringBuffer(q.name).append(text);
        for (int i = 0; q.goals != null && i < q.goals.length; i++) {
            body.append('\n').append(i < questBook.stages[questKind] ? "(完成) " : "").append(q.goals[i].label);
        }
        Window w = new Window(label, body.toString(), null, listener, null) {
            protected void choose(int index) {
                if (label.equals("任务领取") && index == 0) {
                    GameCanvas.questBook.states[questKind] = 1;
                } else if (label.equals("任务完成")) {
                    GameCanvas.questBook.states[questKind] = 2;
                    GameCanvas.experience += q.experience;
                    GameCanvas.addGold(q.price);
                    if (q.statValues[0] >= 0) {
                        c.addItem(q.statValues[0], q.statValues[1]);
                    }
                }
                close();
            }
        };
        w.backIndex = 1;
        pushWindow(w);
    }

    /**
     * The quests the listener's NPC type offers, or from the menu (no listener) the quests taken:
     * the book's and the accepted script quests. Picking one replaces the list with its quest
     * window, which resumes the script when it closes.
     */
    public static void openTaskList(GameCanvas canvas, final Object listener, String tag) {
        final ItemTemplate[] quests = questBook.getQuests(listener == null ? -1 : ((Actor) listener).type);
        final ObjectList taken = new ObjectList();
        for (int i = 0; listener == null && i < scriptQuests.length; i++) {
            if (scriptQuests[i].accepted && !scriptQuests[i].completed) {
                taken.add(scriptQuests[i]);
            }
        }
        String[] names = new String[quests.length + taken.size + 1];
        for (int i = 0; i < names.length - 1; i++) {
            names[i] = i < quests.length ? quests[i].name : ((Quest) taken.get(i - quests.length)).name;
        }
        names[names.length - 1] = "离开";
        pushWindow(new Window("任务", null, names, listener, tag) {
            protected void choose(int index) {
                if (index == options.length - 1) {
                    close();
                    return;
                }
                GameCanvas.removeWindow(this);
                if (index >= quests.length) {
                    GameCanvas.showTaskDialog(instance, (Quest) taken.get(index - quests.length), false, null, null);
                    return;
                }
                int id = quests[index].id;
                GameCanvas.openQuestDialog(GameCanvas.getInstance(), listener, "", id, GameCanvas.questBook.getQuestState(id) == 0
                        ? "任务领取" : GameCanvas.questBook.isQuestFinished(id) ? "任务完成" : "任务进行中");
            }
        });
    }

    /**
     * Help pages "演示1" (controls) and "演示2" (soft keys).
     */
    public static void showDemoDialog(GameCanvas canvas, Object listener, String name) {
        pushWindow(new Window(name, name.equals("演示1") ? "方向键: 移动\n5键: 攻击/对话\n1/3/7/9键: 技能\n*/0/#键: 快捷栏"
                : "左软键: 菜单\n右软键: 返回", null, listener, null));
    }

    /**
     * The in-game menu of the left soft key: items, skills, tasks, save, load, title.
     */
    static void openGameMenu() {
        menuOpen = true;
        pushWindow(new Window(null, null, new String[]{"物品", "技能", "任务", "存档", "读档", "标题", "返回"}, null, null) {
            protected void choose(int index) {
                GameCanvas.removeWindow(this);
                if (index == 0) {
                    openItemMenu();
                } else if (index == 1) {
                    openSkillMenu();
                } else if (index == 2) {
                    openTaskList(instance, null, null);
                } else if (index == 3 || index == 4) {
                    showArchiveMenu(instance, index == 3);
                } else if (index == 5) {
                    showMainMenu(instance);
                }
            }
        });
    }

    /**
     * The bag of c: use, equip or unequip, upgrade, socket. Each entry shows its name and count
     * (equipment its level, "[装]" when worn); the title shows the selected item's description.
     * The list is rebuilt on every update, so it follows what the item's own list did.
     */
    static void openItemMenu() {
        pushWindow(new Window(null, null, new String[0], null, null) {
            {
                refresh();
            }

            private void refresh() {
                Inventory bag = c.inventory;
                options = new String[bag.size + 1];
                for (int i = 0; i < bag.size; i++) {
                    ActiveSkill it = bag.items[i];
                    options[i] = (it.equipped ? "[装]" : "") + it.template.name
                            + (it.template.typeIndex <= 2 ? " Lv" + it.level : " x" + bag.counts[i]);
                }
                options[bag.size] = "返回";
                backIndex = bag.size;
                selected = Math.min(selected, bag.size);
            }

            public void update(int pressedKeys) {
                refresh();
                super.update(pressedKeys);
            }

            public void paint(Graphics gr) {
                title = selected < c.inventory.size ? c.inventory.items[selected].template.description : "物品";
                super.paint(gr);
            }

            protected void choose(int index) {
                if (index == c.inventory.size) {
                    close();
                } else {
                    openItemActions(c.inventory.items[index]);
                }
            }
        });
    }

    /**
     * What a bag entry allows: a potion (type 7) is used; equipment (types 0-2) is equipped, or
     * when worn unequipped, upgraded or given a gem. wornItems holds the worn items.
     */
    static void openItemActions(final ActiveSkill item) {
        String[] options = item.template.typeIndex == 7 ? new String[]{"使用", "快捷栏1", "快捷栏2", "快捷栏3", "返回"}
                : item.template.typeIndex > 2 ? new String[]{"返回"}
                : !item.equipped ? new String[]{"装备", "返回"}
                : new String[]{"卸下", "强化 " + c.getUpgradeCost(item) + "金", "镶嵌", "返回"};
        pushWindow(new Window(item.template.name, null, options, null, null) {
            protected void choose(int index) {
                String option = options[index];
                GameCanvas.removeWindow(this);
                if (option.equals("使用")) {
                    itemUser.applyItemEffect(item);
                } else if (option.equals("装备")) {
                    wornItems.remove(c.equippedSlots[item.template.typeIndex]);
                    itemUser.equip(item);
                    wornItems.add(item);
                } else if (option.equals("卸下")) {
                    wornItems.remove(item);
                    itemUser.unequip(item);
                } else if (option.startsWith("强化")) {
                    upgradeItem(item);
                } else if (option.equals("镶嵌")) {
                    openGemList(item);
                } else if (option.startsWith("快捷栏")) {
                    // A slot holds the item id; useQuickSlot uses it while the bag has one.
                    quickSlots[index - 1] = new Integer(item.itemId);
                    showTip(item.template.name + "放入" + option, 0xFFFF00);
                }
            }
        });
    }

    /**
     * One level up to 7 (c.isUpgradable) for c.getUpgradeCost in money and one upgrade stone (type 4).
     */
    static void upgradeItem(ActiveSkill item) {
        ActiveSkill stone = null;
        for (int i = 0; i < c.inventory.size; i++) {
            if (c.inventory.items[i].template.typeIndex == 4) {
                stone = c.inventory.items[i];
            }
        }
        if (!c.isUpgradable(item)) {
            showTip(item.template.name + "已强化到最高级", 0xFF0000);
        } else if (stone == null) {
            showTip("缺少强化石", 0xFF0000);
        } else if (money < c.getUpgradeCost(item)) {
            showTip("金钱不足", 0xFF0000);
        } else {
            money -= c.getUpgradeCost(item);
            c.removeItem(stone, 1);
            c.upgrade(item);
            Actor.player.applyLevel(Actor.player.stats[18], false);
            showTip(item.template.name + "强化到" + item.level + "级", 0xFFFF00);
        }
    }

    /**
     * The bag's gems (type 3): the chosen one goes into the worn item's socket (ActiveSkill.gemId,
     * added by c.sumStats) and leaves the bag. A socket holds one gem.
     */
    static void openGemList(final ActiveSkill item) {
        final ObjectList gems = new ObjectList();
        for (int i = 0; i < c.inventory.size; i++) {
            if (c.inventory.items[i].template.typeIndex == 3) {
                gems.add(c.inventory.items[i]);
            }
        }
        if (item.gemId != -1 || gems.size == 0) {
            showTip(item.gemId != -1 ? item.template.name + "已镶嵌宝石" : "没有宝石", 0xFF0000);
            return;
        }
        String[] names = new String[gems.size + 1];
        for (int i = 0; i < gems.size; i++) {
            names[i] = ((ActiveSkill) gems.get(i)).template.name;
        }
        names[gems.size] = "返回";
        pushWindow(new Window("镶嵌", null, names, null, null) {
            protected void choose(int index) {
                GameCanvas.removeWindow(this);
                if (index < gems.size) {
                    ActiveSkill gem = (ActiveSkill) gems.get(index);
                    item.gemId = gem.itemId;
                    c.removeItem(gem, 1);
                    Actor.player.applyLevel(Actor.player.stats[18], false);
                    showTip(item.template.name + "镶嵌了" + gem.template.name, 0xFFFF00);
                }
            }
        });
    }

    /**
     * The skill tree's nodes and the hero's skills: learn, enhance. The tree's four sections,
     * then the skills (playerSkills, in type order) with their enhance count; the title shows the
     * skill points. The list is rebuilt on every update.
     */
    static void openSkillMenu() {
        pushWindow(new Window(null, null, new String[0], null, null) {
            {
                refresh();
            }

            private void refresh() {
                options = new String[playerSkills.size + 5];
                for (int i = 0; i < 4; i++) {
                    options[i] = SkillState.getCategoryName((i + 1) % 4);
                }
                for (int i = 0; i < playerSkills.size; i++) {
                    Unit u = playerSkills.getUnitAt(i);
                    options[i + 4] = u.label + (u.count == 0 ? " 未习得" : " 强化" + u.count + "/6");
                }
                options[playerSkills.size + 4] = "返回";
                backIndex = playerSkills.size + 4;
                title = "技能点 " + skillPoints;
            }

            public void update(int pressedKeys) {
                refresh();
                super.update(pressedKeys);
            }

            protected void choose(int index) {
                if (index == backIndex) {
                    close();
                } else if (index < 4) {
                    openSkillTree((index + 1) % 4);
                } else {
                    openSkillActions(playerSkills.getUnitAt(index - 4));
                }
            }
        });
    }

    /**
     * One section (section) of the tree: its nodes row by row as updateLayout places them, children
     * indented, each with its level and state (updateAvailability). Choosing a node learns one
     * level through tryLevelUp for one skill point.
     */
    static void openSkillTree(final int tier) {
        pushWindow(new Window(SkillState.getCategoryName(tier), null, new String[0], null, null) {
            private ObjectList nodes = new ObjectList();

            {
                refresh();
            }

            private void refresh() {
                nodes.clear();
                for (int i = 0; i < skillTree.length; i++) {
                    skillTree[i].updateAvailability();
                    skillTree[i].updateLayout();
                }
                for (int row = 0; row < 4; row++) {
                    for (int i = 0; i < skillTree.length; i++) {
                        if (skillTree[i].section == tier && skillTree[i].rowPosition == skillTree[i].rowPositions[row]) {
                            nodes.add(skillTree[i]);
                        }
                    }
                }
                options = new String[nodes.size + 1];
                for (int i = 0; i < nodes.size; i++) {
                    SkillState s = nodes.getSkillStateAt(i);
                    options[i] = (s.parentId != s.skillId ? "  " : "") + s.title + " " + s.level + "/" + s.maxLevel + " "
                            + (s.level >= s.maxLevel ? "已满" : s.learnable ? "可学"
                            : s.conditionType == 1 ? "需" + skillTree[s.parentId].title
                            : s.conditionType == 2 ? "需Lv" + s.threshold
                            : "需" + SkillState.getCategoryName(s.subtype) + s.threshold + "点");
                }
                options[nodes.size] = "返回";
                backIndex = nodes.size;
            }

            public void update(int pressedKeys) {
                refresh();
                super.update(pressedKeys);
            }

            protected void choose(int index) {
                if (index == nodes.size) {
                    close();
                    return;
                }
                SkillState s = nodes.getSkillStateAt(index);
                int result = skillPoints > 0 ? s.tryLevelUp() : -1;
                if (result == 2) {
                    skillPoints--;
                }
                showTip(result == 2 ? s.title + "升到" + s.level + "级" : result == 1 ? s.title + "已满级"
                        : result == 0 ? s.title + "条件不足" : "技能点不足", result == 2 ? 0xFFFF00 : 0xFF0000);
            }
        });
    }

    /**
     * A learned skill: enhance it (Unit.advance, up to 6, one skill point) or put it into quick
     * slot 1-3.
     */
    static void openSkillActions(final Unit u) {
        pushWindow(new Window(u.label + " " + u.description, null, new String[]{"强化", "快捷栏1", "快捷栏2", "快捷栏3", "返回"}, null, null) {
            protected void choose(int index) {
                GameCanvas.removeWindow(this);
                if (index == 4) {
                    return;
                } else if (u.count == 0) {
                    showTip(u.label + "尚未习得", 0xFF0000);
                } else if (index > 0) {
                    quickSlots[index - 1] = u;
                    showTip(u.label + "放入快捷栏" + index, 0xFFFF00);
                } else if (u.count >= 6) {
                    // Checked before the points, so none is spent at the cap.
                    showTip(u.label + "已强化到最高", 0xFF0000);
                } else if (skillPoints <= 0) {
                    showTip("技能点不足", 0xFF0000);
                } else {
                    u.advance();
                    skillPoints--;
                    showTip(u.label + "强化到" + u.count, 0xFFFF00);
                }
            }
        });
    }

    /**
     * Title menu (also opcode 61): new game, continue (load a save), or quit. The script has
     * already stepped on.
     */
    public static void showMainMenu(GameCanvas canvas) {
        Window w = new Window(null, null, new String[]{"新游戏", "继续游戏", "退出游戏"}, null, null) {
            protected void choose(int index) {
                GameCanvas.removeWindow(this);
                if (index == 0) {
                    GameCanvas.startNewGame();
                } else if (index == 1) {
                    GameCanvas.showArchiveMenu(GameCanvas.getInstance(), false);
                } else if (index == 2) {
                    // The loop ends and calls XConnection.quitGame, as opcode 64 does.
                    GameCanvas.running = false;
                }
            }
        };
        // Back closes the menu during play; the title itself has nothing behind it.
        w.backIndex = Actor.player != null ? 3 : -1;
        pushWindow(w);
    }

    /**
     * Save slots 0-2: saves when save is true, else loads. The last entry goes back.
     */
    public static void showArchiveMenu(GameCanvas canvas, final boolean save) {
        pushWindow(new Window(save ? "保存进度" : "读取进度", null, new String[]{"存档一", "存档二", "存档三", "返回"}, null, null) {
            protected void choose(int index) {
                GameCanvas.removeWindow(this);
                if (index < 3 && save) {
                    GameCanvas.saveRecordStore(index);
                    GameCanvas.showMessage("保存成功", 0xFFFF00);
                } else if (index < 3) {
                    GameCanvas.loadRecordStore(index);
                } else if (Actor.player == null) {
                    GameCanvas.showMainMenu(GameCanvas.getInstance());
                }
            }
        });
    }
}
