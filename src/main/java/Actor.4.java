public final class Actor {
    /**
     * Holds 38 slots, indexed 0 to 37, each in the range -32768 to 32767. setTypeStats writes
     * index 37, so a shorter array would throw ArrayIndexOutOfBoundsException there.
     */
    public short[] stats = new short[38];
    public int type;
    public int posX;
    
    /**
     * Shared by every Actor. updateStats checks against it by reference, not by content.
     */
    public static Actor player;
    public static boolean paused;

    
    // Fills stat slots 22..37 with the preset for this actor's type, scaled by level.
    private void setTypeStats(int level) {
        // Every branch writes slots 22 through 37 and nothing below 22. Slot 23 scales with level
        // in every preset; slots 28 and 29 scale in some presets and are a fixed 0 in others. Each
        // product is computed as an int and then narrowed to short, so a large level wraps: at 5 *
        // level, slot 23 turns negative once level passes 6553. Example: level 10 with type 42
        // gives slot 23 = 50 and slots 28 and 29 = 10.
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
                
            // This is type 48 with slots 26 and 27 swapped (0 and 10 instead of 10 and 0).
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
                
            // The fixed values match types 46, 92 and 93. Only the level multipliers differ: slot
            // 23 uses 3, 5, 4 and 6, and slot 29 uses 2, 4, 3 and 4, for types 54, 46, 92 and 93
            // respectively.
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
                
            // These are the same values as types 43 and 95.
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
                
            // These are the same values as types 45 and 91. Each case is written out separately,
            // so editing one leaves the others as they are.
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
                
            // This is type 87 with slots 28 and 29 swapped, so 28 gets 2 * level and 29 gets
            // level.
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
                
            // These are the same values as types 45 and 76.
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
                
            // The fixed values are the same as for types 43, 55 and 95. Only slot 23 differs: it
            // is level itself here instead of 2 * level.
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
                
            // These are the same values as types 43 and 55.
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
                
            // These are the same values as type 42.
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
                
            // These are the same values as type 98.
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
                
            // These are the same values as type 99.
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
                
            // These are the same values as type 100.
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
                
            // These are the same values as type 89.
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
                
            // The fixed values match type 44. Slot 23 scales by 2 instead of 5, and slots 28 and
            // 29 get 3 * level instead of 0.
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
                
            // Any type without its own case lands here, including 47, 50, 53, 59 to 75, 77 to 86,
            // 97, 101, 102 and anything outside 42..107. These values match type 42 except slot 24
            // (150 here, 200 there) and slot 25 (300 here, 400 there). Slots 28 and 29 keep
            // whatever a previous call wrote, or 0 in a fresh array, so the result depends on the
            // actor's history.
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

    // The player gains on slots 6..10 (with skill bonuses); other actors get slots 6..8 set from target.
    private void updateStats(short target) {
        // This is a reference comparison, so only the exact object stored in player takes this
        // branch. If player is null, or another Actor merely holds equal stats, the else branch
        // runs.
        if (this == player) {
            // For the player, target only chooses the base gain for slot 6: 8 when it equals 1,
            // otherwise 4. Example: target 1 with stunRate 2 raises slot 6 by 10.
            if (target == 1)
                stats[6] += (short) (8 + SkillState.stunRate);
            else
                stats[6] += (short) (4 + SkillState.stunRate);
                
            // The player's slots grow on every call. A compound assignment on a short narrows
            // silently, so a slot pushed past 32767 wraps to a negative value. Slot 8 gets a flat
            // 4 with no skill bonus.
            stats[7] += (short) (4 + SkillState.poisonRate);
            stats[8] += 4;
            stats[9] += SkillState.burnRate;
            stats[10] += SkillState.freezeRate;
        } else {
            // This branch assigns instead of adding, so repeated calls with the same target give
            // the same values. Slots 9 and 10 are left untouched. The arithmetic runs in int
            // before narrowing: target 3 gives 11, 8 and 8, and target -1 gives -1, 0 and 0. Slot
            // 6 wraps once target exceeds 10921, because 2 + 3 * 10922 = 32768.
            stats[6] = (short) (2 + 3 * target);
            stats[7] = (short) (2 + 2 * target);
            stats[8] = (short) (2 + 2 * target);
        }
    }
   }
