import java.util.Stack;

public final class Actor {
    public static Actor player;
    public static Actor companion;
    public int mode = 0;
    public boolean enabled;
    public byte cooldown3;
    public static boolean paused;
    public static byte alignment;
    public static byte tier;
    public static int cap = 200;
    public int posX;
    public int posY;
    public int posY2;
    public SpriteAnimation animation;
    public short[] imageIndex;
    public boolean attacking;
    private boolean loop = true;
    public short hitBox;
    public int scale = 1;
    public boolean alive;
    public boolean frozen;
    public static Actor focus;
    public static int counter;
    public boolean chasing;
    private short lastIndex = -1;
    private byte chaseMode;
    private boolean arrived;
    public byte facing;
    private short originX;
    private short originY;
    public ObjectList buffs = new ObjectList();
    public Actor parent;
    public Actor leader;
    public boolean blocked = false;
    public boolean blockedByTalk = false;
    public boolean inactive = false;
    public short cooldown;
    public short frameLimit = 60;
    public static short blankIdA = -1;
    public static short blankIdB = -1;
    public static short blankIdC = -1;
    public byte animIndex = Actor.defaultAnimIndex;
    public int type;
    public int flags = 68;
    public short curX;
    public short curY;
    /**
     * Generated scripts in opcode 59 pass this value where an activeSprites index is expected.
     */
    public short health;
    public byte facing2 = 1;
    public short attackPower;
    public byte layer;
    public short[] attackSlots = new short[4];
    public short velX;
    public short attackTimer;
    public byte[] animFrames;
    public byte group;
    public static boolean holyAura = false;
    public static int auraLimit = 99;
    /**
     * Opcode 48 caps stats[2] by stats[4] and stats[3] by stats[5].
     */
    public short[] stats = new short[38];
    public int iconIndex = -1;
    public int lastCell = -1;
    /**
     * While true, runScript returns at once. Opcodes that wait on a menu or dialog set it.
     */
    public boolean dying;
    /**
     * Holds {iconIndex, lastCell + 1} pairs pushed before a nested script starts.
     */
    public Stack actionQueue = new Stack<>();
    /**
     * This is the wait counter for opcodes 0 and 68, reset to 0 whenever a wait ends.
     */
    public short counter2;

    /**
     * Runs one step of a script whose opcode is script[0] and whose operands follow it. Cases that
     * break fall through to the stepPath call at the end. Cases that return must step themselves,
     * or the same cell runs again on the next call. Opcodes that set dying and return leave the
     * script parked, because every later call stops at the first check while dying stays set.
     */
    private void runScript(short[] script) {
        if (dying) {
            return;
        }
        switch (script[0]) {
            case -1:
                stepPath();
                return;
            case 0:
                // counter2 is compared before it is incremented, so the wait lasts script[1] + 1
                // calls. With script[1] = 3, the first three calls return and the fourth resets
                // the counter and steps.
                if (counter2++ >= script[1]) {
                    counter2 = 0;
                    break;
                }
                return;

            // --- 变量操作 ---
            case 1: {
                short idx = script[1]; short val = script[2];
                // script[3] picks the second operand: 0 uses the literal script[4], and 1 reads
                // variable script[5]. Any other value leaves the variable untouched but still
                // steps.
                switch (script[3]) {
                    case 0: GameCanvas.expTable[idx] = applyOperation(GameCanvas.expTable[idx], val, script[4]); break;
                    case 1: GameCanvas.expTable[idx] = applyOperation(GameCanvas.expTable[idx], val, GameCanvas.expTable[script[5]]); break;
                    default: break;
                }
                stepPath(); return; }

            // --- 条件判断 ---
            case 2: {
                boolean true_path = false;
                short idx = script[1]; short val = script[2];
                switch (script[3]) {
                    case 0: true_path = compareValues(GameCanvas.expTable[idx], val, script[4]); break;
                    case 1: true_path = compareValues(GameCanvas.expTable[idx], val, GameCanvas.expTable[script[5]]); break;
                    default: break;
                }
                if (true_path) {
                    stepPath();
                    return;
                } else {
                    // A false test stores the last element, the jump target, in lastCell before
                    // stepping. A true test steps straight on. script[3] values other than 0 and 1
                    // leave the test false.
                    lastCell = script[script.length - 1]; stepPath(); return;
                }
            }

            // --- 跳转 --- opcode 3, 6, 7: jump to label
            case 3: lastCell = script[1]; stepPath(); return;

            case 4: {
                stepPath();
                return;
            }

            case 5: stepPath(); return;
            case 6: lastCell = script[1]; stepPath(); return;
            case 7: lastCell = script[1]; stepPath(); return;
            case 8: {
                // A script holding only the opcode finishes with false.
                if (script.length > 1) { finishPath(script[1] == (byte) 1); } else
                { finishPath(false); }
                return;
            }
            // Push the current position and run the script with the given id
            case 9: {
                for (int i = 0; i < GameCanvas.renderQueue.size; i++) {
                    if (((Short) GameCanvas.renderQueue.get(i)).shortValue() == script[1]) {
                        // The pair is pushed only when a renderQueue entry matches script[1].
                        // iconIndex then becomes that entry's position in the queue, not the id
                        // itself.
                        actionQueue.push(new int[]{iconIndex, lastCell + 1});
                        iconIndex = i;
                        break;
                    }
                }
                if (iconIndex >= 0) { startPath(iconIndex); } return; }

            // --- 对话 ---
            case 10: {
                // An avatar id of -1 gives no avatar.
                String avatar = script[1] == -1 ? null : GameCanvas.strings[script[1]]; String name = GameCanvas.strings[script[2]];
                GameCanvas.openStoryScreen(GameCanvas.getInstance(), avatar, name, script[3], script[4] == 1, this, null, script[5] == (byte) 1);
                dying = true;
                return; }

            // --- 选择 ---
            case 11: {
                dying = true;
                // Options come from script[1] up to the element before the last, skipping -1, so
                // menu positions shift past any omitted entry.
                ObjectList l = new ObjectList(); for (int i = 1; i < script.length - 1; i++) { if (script[i] != -1) { l.add(GameCanvas.strings[script[i]]); } }
                String[] options = new String[l.size]; l.copyTo(options);
                GameCanvas.openPopupMenu(GameCanvas.getInstance(), null, options, this, script[7]);
                return; }

            case 12: {
                dying = true;
                // Exactly 40 entries are copied from script[3] onward, so this opcode needs at
                // least 43 elements.
                short[] shopItems = new short[40]; for (int i = 0; i < shopItems.length; i++) shopItems[i] = script[i + 3];
                GameCanvas.openShopList(GameCanvas.getInstance(), script[1] == 0, script[2], shopItems, this, null);
                return;
            }

            case 13: {
                Object[] cfg = new Object[]{Integer.valueOf(script[1]), Boolean.valueOf(script[2] == (byte) 1)}; GameCanvas.getInstance().changeScreen(21, 7, cfg);
                GameCanvas.hpValue = script[3];
                break;
            }

            case 14: {
                GameCanvas.loadTileSet(script[1]);
                break;
            }
            case 15: GameCanvas.markLocked(script[1]); break;
            case 16: {
                dying = true;
                Actor a = null;
                // The preview actor is only built when script[3] is not -1.
                if (script[3] != -1) { a = new Actor().init(-1, script[3], 0, 0); }
                // The list is padded with an empty string at each end. Up to eight lines come from
                // script[4] to script[11], skipping -1.
                ObjectList l = new ObjectList(); l.add(""); for (int i = 4; i <= 11; i++) { if (script[i] != -1) { l.add(GameCanvas.strings[script[i]]); } } l.add("");
                String[] items = new String[l.size]; l.copyTo(items);
                GameCanvas.openStoryMenu(GameCanvas.getInstance(), items, a, script[16], script[15] == (byte) 1, this, null, script[1] == (byte) 1, script[2]);
                return; }
            case 17: { dying = true; GameCanvas.showPopup(GameCanvas.getInstance(), GameCanvas.strings[script[1]], script[2], script[3], this, null); return; }
            case 18: GameCanvas.firstFrame = true; break;
            case 19: GameCanvas.firstFrame = false; break;
            case 20: { if (GameCanvas.getInstance().getTopComponent() != null) { GameCanvas.getInstance().getTopComponent().close(); } stepPath(); return; }

            case 21: {
                Actor a = GameCanvas.activeSprites[script[1]];
                a.setFlag(8, true);
                // The player and actors whose animation has bit 4 set are released again
                if (a == player || (a.animation.formatVersion & 4) != 0) {
                    // script[2] of 1 only clears flag 8 again. Any other value also leaves the
                    // actor blocked.
                    if (script[2] == (byte) 1) { a.setFlag(8, false); } else {
                        a.setFlag(8, false);
                        a.blocked = true;
                    }
                }
                // posY is snapped back to posY2 for every actor, after the flag handling.
                a.posY = a.posY2;
                a.setAction((byte) 0);
                break; }
            case 22: {
                Actor a = GameCanvas.activeSprites[script[1]];
                // For other actors, -9 is ~8, so they lose bit 8 directly rather than through
                // setFlag.
                if (a == player || (a.animation.formatVersion & 4) != 0) { a.blocked = false; a.setFlag(8, false); }
                else { a.flags &= -9; }
                stepPath(); return; }
            case 23: {
                short idx = script[2]; Actor a = GameCanvas.activeSprites[script[1]];
                a.setAnimation(idx, true, true);
                if (script[3] == (byte) 1) { a.setFlag(1, true); } else { a.setFlag(1, false); }
                if (script[4] != (byte) 1) { stepPath(); return; }
                break; }
            case 24: {
                Actor a = GameCanvas.activeSprites[script[1]];
                a.posX = script[2]; a.posY = script[3]; a.posY2 = a.posY;
                break; }
            case 25: {
                Actor a = GameCanvas.activeSprites[script[1]];
                // The flag is given as a bit number: script[2] = 3 gives mask 8 and 4 gives mask
                // 16. Switching those two on also clears blocked and blockedByTalk respectively.
                a.setFlag(1 << script[2], script[3] == (byte) 1);
                if (1 << script[2] == 8 && script[3] == (byte) 1) { a.blocked = false; }
                if (1 << script[2] == 16 && script[3] == (byte) 1) { a.blockedByTalk = false; }
                stepPath(); return; }
            case 26: {
                if (GameCanvas.activeSprites != null) {
                    for (int i = 0; i < GameCanvas.activeSprites.length; i++) {
                        Actor a = GameCanvas.activeSprites[i];
                        if (a != null && a.animation != null && (a.animation.formatVersion & 4) != 0) {
                            a.setFlag(1 << script[1], script[2] == (byte) 1);
                        }
                    }
                }
                stepPath(); return; }

            case 27: {
                Actor a = GameCanvas.activeSprites[script[1]];
                a.originX = script[5]; a.originY = script[6]; a.curX = a.originX; a.curY = a.originY;
                a.chasing = true; a.facing = (byte) script[4]; a.chaseMode = (byte) script[2];
                if (script[3] == (byte) 1) { a.arrived = true; }
                a.attackPower = 0;
                // Holding the script stores this actor's health, which generated scripts use as
                // its slot id, in the target's lastIndex.
                if (script[7] == (byte) 1) { dying = true; a.lastIndex = health; return; }
                else { stepPath(); return; }
            }
            case 28: {
                Actor a = GameCanvas.activeSprites[script[1]];
                // The current position becomes the origin, cut to short, and chasing is switched
                // off.
                a.originX = (short) a.posX; a.originY = (short) a.posY; a.curX = a.originX; a.curY = a.originY;
                a.chasing = false; a.facing = 0; a.chaseMode = (byte) script[2];
                if (script[3] == (byte) 1) { a.arrived = true; }
                a.attackPower = 0; break; }

            case 29: {
                Actor a = GameCanvas.activeSprites[script[1]];
                // stats[2] is zeroed before revive is called.
                a.stats[2] = 0; a.revive();
                a.setAction((byte) 6); break; }

            case 30: {
                GameCanvas.playMusic(script[1], script[2]); break; }
            case 31: GameCanvas.stopAllMusic(); break;
            case 32: GameCanvas.resumeCurrentMusic(); return;

            case 33: {
                short vR = script[2]; short vG = script[3]; short vB = script[4];
                // Mode -1 or 0 gives 0, and mode 1 gives 16777215 (0xFFFFFF). Mode 2 packs the
                // three components after capping each at 255. Any other mode keeps the previous
                // counterC.
                if (script[1] == -1 || script[1] == (byte) 0) { GameCanvas.counterC = 0; }
                else if (script[1] == (byte) 1) { GameCanvas.counterC = 16777215; }
                else if (script[1] == (byte) 2) {
                    if (script[2] > 255) { vR = 255; }
                    if (script[3] > 255) { vG = 255; }
                    if (script[4] > 255) { vB = 255; }
                    GameCanvas.counterC = GameCanvas.packRgb(vR, vG, vB);
                }
                dying = true; GameCanvas.startFadeTo(this); return; }
            case 34: {
                short vR = script[2]; short vG = script[3]; short vB = script[4];
                if (script[1] == -1 || script[1] == (byte) 0) { GameCanvas.counterC = 0; }
                else if (script[1] == (byte) 1) { GameCanvas.counterC = 16777215; }
                else if (script[1] == (byte) 2) {
                    // Unlike opcode 33, the components go to packRgb without the 255 cap.
                    GameCanvas.counterC = GameCanvas.packRgb(vR, vG, vB);
                }
                dying = true; GameCanvas.startFade(this); return; }
            case 35: {
                GameCanvas.curMp = script[1]; GameCanvas.flashFrames = script[2];
                short vR = script[4]; short vG = script[5]; short vB = script[6];
                if (script[3] == -1 || script[3] == (byte) 0) { GameCanvas.flashColor = 0; }
                else if (script[3] == (byte) 1) { GameCanvas.flashColor = 16777215; }
                else if (script[3] == (byte) 2) {
                    GameCanvas.flashColor = GameCanvas.packRgb(vR, vG, vB);
                }
                dying = true; GameCanvas.startFlash(this); return; }
            case 36: GameCanvas.dirtyImages = true; break;
            case 37: GameCanvas.dirtyImages = false; break;

            case 38: {
                // Every animated actor is stopped and given flag 8 before the choice. Without a
                // confirm menu, the flag is cleared at once and the target applied directly. Both
                // paths step, even after the menu opens.
                if (GameCanvas.activeSprites != null) {
                    for (int i = 0; i < GameCanvas.activeSprites.length; i++) {
                        Actor a = GameCanvas.activeSprites[i];
                        if (a != null && a.animation != null) { a.setAction((byte) 0); a.setFlag(8, true); }
                    }
                }
                boolean isLeft = script[1] == (byte) 1;
                boolean isUp = script[2] == (byte) 1;
                short targetX = script[3]; short targetY = script[4];
                short cameraType = script[5]; short cameraVal = script[6]; short cameraOffset = script[7];
                if (script[8] == (byte) 1) {
                    dying = true;
                    String[] confirmOptions = new String[]{"进入关卡", "不进入关卡"};
                    GameCanvas.openSelectList(GameCanvas.getInstance(), confirmOptions, this, isLeft, isUp, targetX, targetY, cameraType, cameraVal, cameraOffset);
                } else {
                    if (GameCanvas.activeSprites != null) { for (int i = 0; i < GameCanvas.activeSprites.length; i++) { Actor a = GameCanvas.activeSprites[i]; if (a != null && a.animation != null) { a.setFlag(8, false); } } }
                    setTarget(isLeft, isUp, targetX, targetY, cameraType, cameraVal, cameraOffset);
                }
                stepPath(); return; }
            case 39: GameCanvas.getInstance().startStage(false); break;

            case 40: {
                // A missing actor at script[1] falls back to the player. Mode 0 moves the camera
                // with true and also turns collisionOn. Other modes pass false and leave collision
                // as it was.
                if (script[2] == 0) {
                    GameCanvas.focusActor = GameCanvas.activeSprites[script[1]];
                    if (GameCanvas.focusActor == null) { GameCanvas.focusActor = player; }
                    GameCanvas.setCameraX(GameCanvas.focusActor.posX, 0, 0, true);
                    GameCanvas.setCameraY(GameCanvas.focusActor.posY2, 0, 0, true);
                    GameCanvas.collisionOn = true; GameCanvas.updateCamera(); break;
                } else {
                    GameCanvas.focusActor = GameCanvas.activeSprites[script[1]];
                    if (GameCanvas.focusActor == null) { GameCanvas.focusActor = player; }
                    GameCanvas.setCameraX(GameCanvas.focusActor.posX, 0, 0, false);
                    GameCanvas.setCameraY(GameCanvas.focusActor.posY2, 0, 0, false);
                    GameCanvas.updateCamera(); break;
                }
            }

            // Sets the result variable to 1 when every listed actor has flag 4
            case 41: {
                int activeCount = 0; int aliveCount = 0;
                // The result slot is the last element, and the actor indices sit between it and
                // the opcode. Null actors and -1 entries count for neither total, so a list with
                // no present actors still yields 1.
                GameCanvas.expTable[script[script.length - 1]] = 0;
                for (int i = 1; i <= script.length - 2; i++) {
                    if (script[i] != -1) {
                        Actor a = GameCanvas.activeSprites[script[i]];
                        if (a != null) { aliveCount++;
                            if (a.hasFlag(4)) { activeCount++; }
                        }
                    }
                }
                boolean allAlive = aliveCount == activeCount; if (allAlive) { GameCanvas.expTable[script[script.length - 1]] = 1; }
                stepPath(); return; }
            case 42: {
                GameCanvas.expTable[script[script.length - 1]] = 0;
                int aliveCount = 0;
                // The loop includes index activeCount itself. Only actors with animFrames and
                // animation bit 4 are counted, and the result is 1 when none of them lacks flag 4.
                for (int i = 0; i <= GameCanvas.activeCount; i++) {
                    Actor a = GameCanvas.activeSprites[i];
                    if (a != null && a.animFrames != null && (a.animation.formatVersion & 4) != 0 && !a.hasFlag(4)) { aliveCount++; }
                }
                if (aliveCount == 0) { GameCanvas.expTable[script[script.length - 1]] = 1; }
                stepPath(); return; }
            case 43: GameCanvas.tickActors(script[1] == (byte) 1); break;
            case 44: GameCanvas.freezeActors(); break;
            case 45: GameCanvas.thawActors(); break;
            case 46: {
                short itemId; GameData.hasItem(itemId = script[2], script[3]);
                if (script[4] == (byte) 1) { ItemInstance ii = GameData.getItem(itemId);
                    GameCanvas.imageCache2.add(ii); }
                if (script[5] == (byte) 1) { GameCanvas.addMessage(new StringBuffer().append("得到").append(GameCanvas.enemyList[itemId].name).append(" ").append(script[3]).toString(), 65280); }
                if (script[6] == (byte) 1) { dying = true; GameCanvas.showDialog(GameCanvas.getInstance(), "", new StringBuffer().append("得到").append(GameCanvas.enemyList[itemId].name).append(" ").append(script[3]).toString(), -1, 2, false, this, null); return; }
                stepPath(); return; }
            case 47: {
                ItemInstance ii; short id; ii = GameData.getItem(id = script[1]);
                // An equipped item leaves imageCache2 before placeItem moves it. A null item skips
                // both steps, but the message still names enemyList[id].
                if (ii != null) { if (ii.equipped) { GameCanvas.imageCache2.remove(ii); } GameData.placeItem(ii, script[2]); }
                if (script[3] == (byte) 1) { dying = true; GameCanvas.showDialog(GameCanvas.getInstance(), "", new StringBuffer().append("失去").append(GameCanvas.enemyList[id].name).toString(), -1, 2, false, this, null); return; }
                stepPath(); return; }

            case 48: {
                short type2 = script[2]; boolean flag = script[1] == (byte) 1; short val2 = script[3];
                switch (type2) {
                    // With flag set, the stat goes to its maximum; otherwise it gets val2 capped
                    // by that maximum. For example, stats[4] = 120 and val2 = 150 give stats[2] =
                    // 120. The other caps are 99, 9999 and 999999. Type 2 also turns on holyAura,
                    // and unknown types change nothing.
                    case 0: if (flag) { player.stats[2] = player.stats[4]; } else { if (val2 >= player.stats[4]) { player.stats[2] = player.stats[4]; } else { player.stats[2] = val2; } } break;
                    case 1: if (flag) { player.stats[3] = player.stats[5]; } else { if (val2 >= player.stats[5]) { player.stats[3] = player.stats[5]; } else { player.stats[3] = val2; } } break;
                    case 2: holyAura = true;
                        if (flag) { auraLimit = 99; } else { if (val2 >= 99) { auraLimit = 99; } else { auraLimit = val2; } }
                        break;
                    case 3: if (flag) { GameCanvas.ammo = 9999; } else { if (val2 >= 9999) { GameCanvas.ammo = 9999; } else { GameCanvas.ammo = val2; } } break;
                    case 4: if (flag) { GameCanvas.enemyGroup = 9999; } else { if (val2 >= 9999) { GameCanvas.enemyGroup = 9999; } else { GameCanvas.enemyGroup = val2; } } break;
                    case 5: if (flag) { GameCanvas.enemyLevel = 9999;
                        } else { if (val2 >= 9999) { GameCanvas.enemyLevel = 9999; } else {
                                GameCanvas.enemyLevel = val2; } } break;
                    case 6: if (flag) { GameCanvas.gold2 = 999999; } else { if (val2 >= 999999) { GameCanvas.gold2 = 999999; } else { GameCanvas.gold2 = val2; } } break;
                }
                stepPath(); return; }

            case 49: GameCanvas.startShake(script[1], script[2], GameCanvas.partySize); break;

            case 50: GameCanvas.confirmPending = true; GameCanvas.exitRequested = true;
                // clearActors runs before the player's action, layer and animIndex are set.
                clearActors(); player.setActionOn((byte) script[1], true); player.layer = (byte) script[2]; player.animIndex = (byte) script[3]; break;
            case 51: { Actor a = GameCanvas.activeSprites[script[1]];
                a.setActionOn((byte) script[2], true); a.layer = (byte) script[3]; break; }
            case 52: GameCanvas.expTable[script[1]] = (short) GameCanvas.randomRange(script[2], script[3]); return;

            case 53: GameCanvas.flagQuest(GameCanvas.enemies[script[1]]); break;
            case 54: GameCanvas.resetQuest(GameCanvas.enemies[script[1]], (script[2] == (byte) 1)); break;
            // The result is 1 only while the quest is flagged and not yet completed.
            case 55: GameCanvas.expTable[script[1]] = (short) ((GameCanvas.enemies[script[2]].flagged && !GameCanvas.enemies[script[2]].completed) ? 1 : 0); break;
            case 56: { Quest enemyDef; GameCanvas.startQuest(enemyDef = GameCanvas.enemies[script[1]]);
                if (script[2] == (byte) 1) { GameCanvas.showTaskDialog(GameCanvas.getInstance(), enemyDef, false, this, null);
                    dying = true; return; } else { stepPath(); return; } }
            case 57: { Quest enemyDef; GameCanvas.completeQuest(enemyDef = GameCanvas.enemies[script[1]]);
                if (script[2] == (byte) 1) { GameCanvas.showTaskDialog(GameCanvas.getInstance(), enemyDef, true, this, null);
                    dying = true; return; } else { stepPath(); return; } }
            case 58: { Quest enemyDef; enemyDef = GameCanvas.enemies[script[1]]; enemyDef.flagged = true; break; }

            // Builds and runs a generated script for the quest in script[29]
            case 59: {
                Quest enemyDef; enemyDef = GameCanvas.enemies[script[29]];
                // To reach the offer script at the bottom, the quest must be started, not accepted
                // and not completed. An accepted quest goes through the inner branch instead,
                // which also needs it started and not flagged. Every other state just steps.
                if (!enemyDef.started || enemyDef.accepted || enemyDef.completed) {
                    if (!enemyDef.started || !enemyDef.accepted || enemyDef.flagged) { stepPath(); return; }
                    Actor a = GameCanvas.spawnActor(1, 0, true, this, null); ObjectList l = new ObjectList();
                    int labelIdx; labelIdx = 0; for (int i = 0; i < 2; i++) { labelIdx = 21 + i * 4; if (script[labelIdx + 2] != -1) { l.add(new short[]{10, script[labelIdx + 1], script[labelIdx + 2], script[labelIdx + 0], script[labelIdx + 3]}); } }
                    // a.health and player.health are used here as activeSprites indices, since
                    // opcodes 25 and 22 read their script[1] that way.
                    l.add(new short[]{25, a.health, 6, 1}); l.add(new short[]{22, player.health});
                    if (script[30] == (byte) 1) { l.add(new short[]{8, 1}); }
                    l.add(new short[]{-1});
                    if (l.size <= 0) { stepPath(); return; } else {
                        short[][] newArr = new short[l.size][];
                        for (int i = 0; i < newArr.length; i++) { newArr[i] = (short[])(short[])l.get(i); }
                        // The caller's position is pushed in the same {iconIndex, lastCell + 1}
                        // form as opcode 9.
                        actionQueue.push(new int[]{iconIndex, lastCell + 1});
                        // The spawned actor and this one share the id from GameCanvas.expNeeded.
                        a.iconIndex = GameCanvas.expNeeded; iconIndex = a.iconIndex;
                        // The steps are registered under a.health before startPath runs the new
                        // id, and dying parks this script.
                        GameCanvas.runSteps(a.health, newArr); dying = true; startPath(a.iconIndex); return; }
                }
                Actor a = GameCanvas.spawnActor(1, 0, true, null, null); ObjectList l = new ObjectList();
                int labelIdx; labelIdx = 0; for (int i = 0; i < 3; i++) { labelIdx = 1 + i * 4; if (script[labelIdx + 2] != -1) { l.add(new short[]{10, script[labelIdx + 1], script[labelIdx + 2], script[labelIdx + 0], script[labelIdx + 3], 0}); } }
                // Opcode 60 opens the menu with the id 91, which is the same expTable slot the
                // next entry tests.
                l.add(new short[]{60});
                // The jump target is this entry's own index plus four, taken from l.size before
                // the add. A false test therefore lands on the {8, 1} entry, skipping the dialog
                // and the two actor entries after it. Adding or removing an entry between here and
                // {8, 1} means changing the offset.
                l.add(new short[]{2, 91, 4, 0, 1, -1, (short) (l.size + 4)});
                l.add(new short[]{10, script[18], script[19], script[17], 0, 0});
                l.add(new short[]{25, a.health, 6, 1}); l.add(new short[]{22, player.health});
                l.add(new short[]{8, 1}); l.add(new short[]{4});
                l.add(new short[]{56, script[29], 1});
                if (script[15] != -1) { l.add(new short[]{10, script[14], script[15], script[13], 0, 0}); }
                l.add(new short[]{14, script[31]}); l.add(new short[]{14, script[32]});
                l.add(new short[]{25, a.health, 6, 1}); l.add(new short[]{22, player.health});
                if (script[30] == (byte) 1) { l.add(new short[]{8, 1}); }
                l.add(new short[]{-1});
                if (l.size <= 0) { stepPath(); return; } else {
                    short[][] newArr = new short[l.size][];
                    for (int i = 0; i < newArr.length; i++) { newArr[i] = (short[])(short[])l.get(i); }
                    actionQueue.push(new int[]{iconIndex, lastCell + 1});
                    a.iconIndex = GameCanvas.expNeeded; iconIndex = a.iconIndex;
                    GameCanvas.runSteps(a.health, newArr); dying = true; startPath(a.iconIndex); return; }
            }

            case 60: { GameCanvas.openPopupMenu(GameCanvas.getInstance(), null, new String[]{"接受任务", "不接受任务"}, this, 91); dying = true; return; }
            // The player is only reset when its group is nonzero.
            case 61: { if (player != null && player.group != 0) { player.setAction((byte) 0); player.clearState(); }
                GameCanvas.showMainMenu(GameCanvas.getInstance()); break; }
            case 62: { GameCanvas.saveRecordStore(script[1]);
                // Saving always steps on, whether or not the confirmation is shown.
                if (script[2] == (byte) 1) { GameCanvas.showDialog(GameCanvas.getInstance(), "提示", "保存成功", -1, 1, false, this, "tipSaveFinish"); } stepPath(); return; }
            case 63: GameCanvas.showArchiveMenu(GameCanvas.getInstance(), true); break;
            case 64: GameCanvas.running = false; break;
            case 66: GameCanvas.cursor++; break;
            case 67: {
                GameCanvas.expTable[script[script.length - 1]] = 0;
                short val = script[1];
                boolean gt; gt = compareValues(GameCanvas.cursor, val, GameCanvas.expTable[script[2]]);
                if (gt) { GameCanvas.expTable[script[script.length - 1]] = 1; } stepPath(); return; }

            case 68: GameCanvas.dirty3 = true; GameCanvas.currentLevel = script[3];
                // The counter only advances while GameCanvas.dirty4 is set, since && skips the
                // increment otherwise. dirty3 and currentLevel are rewritten on every waiting
                // call.
                if (GameCanvas.dirty4 && counter2++ >= script[2]) {
                    GameCanvas.dirty3 = false; counter2 = 0; break; } else { return; }

            case 69: GameCanvas.active = true; break;

            // Stores the actor's health in percent
            case 70: {
                int cur; Actor a = GameCanvas.activeSprites[script[1]];
                cur = a.stats[2]; int max = a.stats[4];
                // Integer division truncates: 37 of 120 gives 3700 / 120 = 30. stats[4] must be
                // nonzero, or the division throws ArithmeticException.
                GameCanvas.expTable[script[2]] = (short)(cur * 100 / max); break; }
            case 71: if (script[1] == 1) { GameCanvas.hitFlag = true; } else { Actor a = GameCanvas.activeSprites[script[2]]; a.frozen = true; } stepPath(); return;
            case 72: if (script[1] == 1) { GameCanvas.hitFlag = false; } else { Actor a = GameCanvas.activeSprites[script[2]]; a.frozen = false; } stepPath(); return;

            case 73: { Actor a = GameCanvas.activeSprites[script[1]];
                switch (script[2]) {
                    case -1:
                    case 0: a.restoreHp(); break;
                    case 1: a.restoreMp(); break;
                    case 2: a.restoreHp(); a.restoreMp(); break;
                }
                stepPath(); return; }
            case 74: { short idx = script[2]; int h;
                // Each height unit adds 5: script[3] = 4 gives h = 20, so an actor at posY2 = 300
                // spawns the new one at 255. A height of -1 means no extra lift, and an id of -1
                // becomes 0.
                if (script[3] == -1) { h = 0; } else { h = script[3] * 5; }
                Actor a = GameCanvas.activeSprites[script[1]];
                idx = idx == -1 ? (short)0 : idx;
                Actor tgt = GameCanvas.spawnActor(23, idx, true, this, null);
                tgt.posX = a.posX; tgt.posY = a.posY2 - 25 - h; tgt.posY2 = tgt.posY;
                if (script[4] == 1) { dying = true; tgt.lastIndex = health; return; } else { stepPath(); return; } }
            case 75: {
                // This uses the same 5-per-unit scaling as opcode 74, with -1 meaning zero.
                if (script[3] == -1) { GameCanvas.cameraOffset = 0; } else { GameCanvas.cameraOffset = script[3] * 5; }
                Actor a; a = GameCanvas.activeSprites[script[5]];
                short cx;
                cx = script[6]; GameCanvas.currentScreen.setAnimation(cx, true, true);
                GameCanvas.currentScreen.setFlag(16, false); focus = a;
                GameCanvas.openStoryScreen(GameCanvas.getInstance(), script[1] == -1 ? null : GameCanvas.strings[script[1]], GameCanvas.strings[script[2]], script[3], script[4] == 1, this, null, script[8] == 1);
                dying = true; return; }
            case 76: GameCanvas.aboutShown = true;
                if (script[4] == -1) {
                } GameCanvas.errorCode = 0;
                GameCanvas.errorText = script[1] == -1 ? "进入关卡" : GameCanvas.strings[script[1]];
                // Negative timers become 0.
                GameCanvas.bannerTimer = script[5]; if (script[5] < 0) { GameCanvas.bannerTimer = 0; }
                switch (script[2]) {
                    case -1:
                    case 1: GameCanvas.warnCode = 120; break;
                    case 0: GameCanvas.warnCode = 100; break;
                    case 2: GameCanvas.warnCode = 140; break;
                }
                switch (script[3]) {
                    case -1:
                    case 2: GameCanvas.warnLevel = 106; break;
                    case 0: GameCanvas.warnLevel = 2; break;
                    case 1: GameCanvas.warnLevel = 53; break;
                    case 3: GameCanvas.warnLevel = 160; break;
                    case 4: GameCanvas.warnLevel = 213; break;
                    case 5: GameCanvas.warnLevel = 266; break;
                    case 6: GameCanvas.warnLevel = 320; break;
                } stepPath(); return;
            case 77: {
                ItemTemplate[] quests; quests = GameCanvas.gameData.getQuests(type);
                // The task list opens only when this actor's type has quests; otherwise the script
                // steps on.
                if (quests.length == 0) { break; } else {
                    dying = true; GameCanvas.openTaskList(GameCanvas.getInstance(), (Object) this, (String) null);
                    return; }
            }
            case 78: {
                // Only quests in state 0 are handled; every other state steps.
                if (GameCanvas.gameData.getQuestState(script[1]) == 0) {
                    ItemTemplate it2 = GameCanvas.gameData.getQuest(script[1]);
                    if (script[2] == (byte) 1) {
                        if (it2 != null) {
                            dying = true; GameCanvas.openQuestDialog(GameCanvas.getInstance(), this, "", it2.kind, "任务领取"); return;
                        } else { stepPath(); return; }
                    } else {
                        GameCanvas.gameData.removeQuest(it2.kind); stepPath(); return; }
                } else { stepPath(); return; }
            }
            case 79: {
                boolean isActiveQuest; isActiveQuest = GameCanvas.gameData.isQuestActive(script[1]);
                if (isActiveQuest) {
                    ItemTemplate it2 = GameCanvas.gameData.getQuest(script[1]);
                    if (it2 != null) {
                        dying = true;
                        // The dialog label depends on whether the whole quest is finished or only
                        // the current stage.
                        if (GameCanvas.gameData.isQuestFinished(script[1])) {
                            GameCanvas.openQuestDialog(GameCanvas.getInstance(), this, "", it2.kind, "任务完成");
                        } else { GameCanvas.openQuestDialog(GameCanvas.getInstance(), this, "", it2.kind, "阶段完成"); }
                        return;
                    } else { stepPath(); return; }
                } else { stepPath(); return; }
            }
            case 80: {
                int stage; stage = GameCanvas.gameData.getQuestStage(script[1]);
                boolean gt; gt = compareValues(stage, script[2], script[3]);
                if (gt) { GameCanvas.expTable[script[4]] = 1; } else { GameCanvas.expTable[script[4]] = 0; } stepPath(); return; }
            case 81: { short q = script[1]; short stage = script[2];
                GameCanvas.gameData.setQuestStage(q, stage); break; }
            case 82: {
                dying = true; GameCanvas.showDialog(GameCanvas.getInstance(), "提示", GameCanvas.strings[script[1]], 0, 3, true, this, null); return; }
            // Any script[2] of 1 or more picks the first title.
            case 83: { String title; dying = true; boolean isTitle; isTitle = script[2] >= (byte) 1;
                title = isTitle ? "剧情窗口大" : "剧情窗口小"; GameCanvas.showDialog(GameCanvas.getInstance(), title, GameCanvas.strings[script[1]], 0, 3, true, this, null); return; }
            case 84: dying = true;
                if (script[1] == (byte) 0) { GameCanvas.showDemoDialog(GameCanvas.getInstance(), this, "演示1"); return; }
                else if (script[1] == (byte) 1) { GameCanvas.showDemoDialog(GameCanvas.getInstance(), this, "演示2"); return; }
                return;
            case 85: { Actor b; b = GameCanvas.spawnActor(script[2], 0, true, null, null);
                if (script[1] != -1) { b.parent = GameCanvas.activeSprites[script[1]]; }
                b.posX = script[3]; b.posY = script[4]; b.posY2 = b.posY; b.respawn(); break; }
            case 86: GameCanvas.debugMode = true; GameCanvas.currentFrame = health; break;
            case 87: GameCanvas.debugMode = false; GameCanvas.currentFrame = -1; break;
            case 88: { Actor b; b = GameCanvas.spawnActor(script[2], 0, true, null, null);
                if (script[1] != -1) { b.parent = GameCanvas.activeSprites[script[1]]; }
                // With both coordinates -1, the position is copied from the parent, so script[1]
                // must name an actor in that case.
                if (script[3] == -1 && script[4] == -1) { b.posX = b.parent.posX; b.posY = b.parent.posY; } else { b.posX = script[3]; b.posY = script[4]; }
                b.posY2 = b.posY; counter = script[5]; break; }
            case 89: {
                alignment = (byte) script[7]; tier = (byte) script[8]; cap = script[9];
                int idx; idx = script[5];
                int r = 0;
                switch (script[2]) {
                    case 0: r = GameCanvas.randomRange(0, script[6] - 1); break;
                    case 1: r = idx; break;
                    case 2: r = GameCanvas.randomRange(0, script[6] - 1);
                        // Mode 2 avoids idx. A roll equal to idx moves to idx + 1, or to idx - 1
                        // when idx is the last index and not 0. With script[6] = 5 and idx = 4, a
                        // roll of 4 becomes 3. With script[6] = 1 and idx = 0, it becomes 1.
                        if (r == idx) { if (idx != 0 && idx == script[6] - 1) { r = idx - 1; } else { r = idx + 1; } } break;
                }
                Actor b; b = GameCanvas.spawnActor(script[3], r, true, null, null); b.parent = player;
                // x always comes from this actor. y is taken 200 below the player while paused,
                // and 200 below this actor otherwise.
                if (paused) { b.posX = posX; b.posY = player.posY + 200; } else { b.posX = posX; b.posY = posY + 200; }
                b.posY2 = b.posY;
                // velX is the negated roll between alignment and tier, both set above from
                // script[7] and script[8].
                b.velX = (short) -GameCanvas.randomRange(alignment, tier);
                b.attackTimer = 0; cap = script[9]; break; }
        }
        // Opcodes that break, and opcodes with no case here, advance through this call.
        stepPath();
    }
}
