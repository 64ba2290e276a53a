/*
 * Keeps the item catalogue, the player's inventory and the equipment slots in static fields and
 * applies items to the player. loadItemInfos reads the catalogue once from the /itsbin resource
 * into ItemInfo records. The constructor creates the Inventory, and init or readState then sets up
 * the equipment slots. Equipping, unequipping and consuming change Actor.player: applyLevel
 * recomputes its values, and updateAvatar swaps its sprite when slot 0 changes. sumStats totals
 * the bonuses of equipped items and their gems, and filterByType returns catalogue positions by
 * type.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public class c {

    /**
     * Indexed by catalogue position, which gemId also uses; null until loadItemInfos assigns it.
     */
    public static ItemInfo[] itemInfos;
    public static Inventory inventory;
    /**
     * One slot per typeIndex. init makes three, and readState takes the array from the inventory.
     */
    public static ActiveSkill[] equippedSlots;
    /**
     * Runs only while itemInfos is null. The resource starts with a length byte and that many
     * skipped bytes, then an unsigned short record count. Each record's fields are read in
     * ItemInfo's declaration order.
     */
    public static void loadItemInfos() {
        if (itemInfos != null) {
            return;
        }
        try {
            // The class object is cached in resourceClass, so the lookup runs once.
            InputStream resource = (resourceClass == null ? (resourceClass =
                    clsClass("c")) : resourceClass).getResourceAsStream("/itsbin");
            DataInputStream stream = new DataInputStream(resource);
            int count = stream.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                stream.readByte();
            }
            itemInfos = new ItemInfo[count = stream.readUnsignedShort()];
            for (int index = 0; index < count; index++) {
                ItemInfo info = new ItemInfo();
                info.name = stream.readUTF();
                info.description = stream.readUTF();
                info.iconIndex = stream.readShort();
                info.typeIndex = stream.readByte();
                info.quality = stream.readByte();
                info.rarity = stream.readByte();
                info.price = stream.readInt();
                // A zero byte marks the item sellable; any other value does not.
                info.sellable = stream.readByte() == 0;
                info.hpBonus = stream.readShort();
                info.mpBonus = stream.readShort();
                info.attackBonus = stream.readShort();
                info.defenseBonus = stream.readShort();
                info.critBonus = stream.readShort();
                info.halfDamageBonus = stream.readShort();
                info.levelRequirement = stream.readByte();
                info.extraA = stream.readShort();
                info.extraB = stream.readShort();
                itemInfos[index] = info;
            }
            stream.close();
            resource.close();
            System.gc();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the Inventory that every static helper here relies on, so an instance must exist
     * before they are called.
     */
    public c() {
        inventory = new Inventory();
    }

    /**
     * Sets the inventory capacity to 60 and makes three empty equipment slots, then adds ten of
     * item 2 and one each of items 8 and 20.
     */
    public final void init() {
        inventory.setCapacity(60);
        equippedSlots = new ActiveSkill[3];
        addItem(2, 10);
        addItem(8, 1);
        addItem(20, 1);
    }

    /**
     * inventory.load must come first, because equippedSlots is then taken from the loaded
     * inventory; this is why writeState saves nothing beyond the inventory.
     */
    public static void readState(DataInputStream stream) throws Exception {
        inventory.load(stream);
        equippedSlots = inventory.getEquipped();
    }

    public static void writeState(DataOutputStream stream) throws Exception {
        inventory.save(stream);
    }

    public static boolean addItem(int itemId, int amount) {
        return inventory.addItem(itemId, amount);
    }

    public static void removeItem(ActiveSkill item, int amount) {
        inventory.removeItem(item, amount);
    }

    /**
     * Only typeIndex 7 has an effect. A positive hpBonus restores stats[2] up to stats[4];
     * otherwise mpBonus restores stats[3] up to stats[5]. When the stat is already full the
     * message is shown and the item is kept; otherwise removeItem(item, 1) uses one up.
     */
    public final void applyItemEffect(ActiveSkill item) {
        if (item.template.typeIndex == 7) {
            if (item.template.hpBonus > 0) {
                if (Actor.player.stats[2] >= Actor.player.stats[4]) {
                    GameCanvas.getInstance().showMessage("血量已满", true, true);
                    return;
                } else {
                    // Item id 2 heals a flat hpBonus. Every other healing item heals hpBonus
                    // percent of stats[4], so hpBonus 30 with stats[4] 200 adds 60.
                    if (item.itemId == 2) {
                        Actor.player.stats[2] += item.template.hpBonus;
                    } else {
                        Actor.player.stats[2] += item.template.hpBonus *
                                Actor.player.stats[4] / 100;
                    }
                    // Clamped so healing stops at the maximum.
                    if (Actor.player.stats[2] >= Actor.player.stats[4]) {
                        Actor.player.stats[2] = Actor.player.stats[4];
                    }
                }
            } else if (Actor.player.stats[3] >= Actor.player.stats[5]) {
                GameCanvas.getInstance().showMessage("魔法已满", true, true);
                return;
            } else {
                // Mana is always percentage-based: mpBonus 25 with stats[5] 80 adds 20.
                Actor.player.stats[3] += item.template.mpBonus * Actor.player.stats[5] / 100;
                if (Actor.player.stats[3] >= Actor.player.stats[5]) {
                    Actor.player.stats[3] = Actor.player.stats[5];
                }
            }
        }
        // Items of any other typeIndex also reach this line and lose one unit without changing
        // stats.
        removeItem(item, 1);
    }

    /**
     * Replacing an item first clears the old item's equipped flag. Player stats refresh only when a
     * player exists, and slot 0 also swaps the avatar.
     */
    public final boolean equip(ActiveSkill item) {
        if (item == null) {
            return false;
        } else {
            // typeIndex doubles as the slot index, so it must be below equippedSlots.length.
            byte slot = item.template.typeIndex;
            if (equippedSlots[slot] != null) {
                equippedSlots[slot].equipped = false;
            }
            equippedSlots[slot] = item;
            item.equipped = true;
            if (Actor.player != null) {
                if (slot == 0) {
                    updateAvatar();
                }
                // Re-runs applyLevel with the player's current stats[18] after the slot changes.
                Actor.player.applyLevel(Actor.player.stats[18], false);
            }
            return true;
        }
    }

    /**
     * Clears whatever occupies the item's typeIndex slot, even if it is a different item from the
     * one passed, then refreshes the player as equip does.
     */
    public final void unequip(ActiveSkill item) {
        byte slot = item.template.typeIndex;
        if (equippedSlots[slot] != null) {
            equippedSlots[slot].equipped = false;
            equippedSlots[slot] = null;
        }
        if (Actor.player != null) {
            if (slot == 0) {
                updateAvatar();
            }
            Actor.player.applyLevel(Actor.player.stats[18], false);
        }
    }

    /**
     * Returns, in ascending order, the catalogue positions whose typeIndex appears in types; the
     * break stops a position from being added twice when types repeats a value. Types {7} over a
     * catalogue with type 7 at 3 and 5 gives {3, 5}, and empty types give an empty array.
     * itemInfos must already be loaded.
     */
    public static short[] filterByType(int[] types) {
        short[] matches = new short[itemInfos.length];
        int count = 0;
        for (int i = 0; i < itemInfos.length; i++) {
            for (int j = 0; j < types.length; j++) {
                if (itemInfos[i].typeIndex == types[j]) {
                    matches[count++] = (short) i;
                    break;
                }
            }
        }
        short[] result = new short[count];
        System.arraycopy(matches, 0, result, 0, count);
        return result;
    }

    /**
     * Below level 7 the cost is attackBonus raised by 10% with truncation, so 95 gives 104; at
     * level 7 or above it is the plain attackBonus.
     */
    public static int getUpgradeCost(ActiveSkill item) {
        if (isUpgradable(item)) {
            return item.template.attackBonus * 110 / 100;
        }
        return item.template.attackBonus;
    }

    /**
     * Levels 7 and above cannot be upgraded.
     */
    public static boolean isUpgradable(ActiveSkill item) {
        if (item.level < 7) {
            return true;
        }
        return false;
    }

    /**
     * Does not check isUpgradable. Scales the template's attackBonus by 110/100 with truncation and
     * narrows it to short, so 100 becomes 110.
     */
    public static void upgrade(ActiveSkill item) {
        item.level++;
        item.template.attackBonus = (short) (item.template.attackBonus * 110 / 100);
    }

    /**
     * The result's slots follow the ItemInfo bonus fields from hpBonus to extraB. An equipped
     * item whose gemId is not -1 also adds the bonuses of itemInfos[gemId].
     */
    public static int[] sumStats() {
        int[] totals = new int[9];
        // Empty slots contribute nothing; each item adds its own template's bonuses and then at
        // most one gem.
        for (int i = 0; i < equippedSlots.length; i++) {
            if (equippedSlots[i] != null) {
                totals[0] += equippedSlots[i].template.hpBonus;
                totals[1] += equippedSlots[i].template.mpBonus;
                totals[2] += equippedSlots[i].template.attackBonus;
                totals[3] += equippedSlots[i].template.defenseBonus;
                totals[4] += equippedSlots[i].template.critBonus;
                totals[5] += equippedSlots[i].template.halfDamageBonus;
                totals[6] += equippedSlots[i].template.levelRequirement;
                totals[7] += equippedSlots[i].template.extraA;
                totals[8] += equippedSlots[i].template.extraB;

                if (equippedSlots[i].gemId != -1) {
                    ItemInfo gem = itemInfos[equippedSlots[i].gemId];
                    totals[0] += gem.hpBonus;
                    totals[1] += gem.mpBonus;
                    totals[2] += gem.attackBonus;
                    totals[3] += gem.defenseBonus;
                    totals[4] += gem.critBonus;
                    totals[5] += gem.halfDamageBonus;
                    totals[6] += gem.levelRequirement;
                    totals[7] += gem.extraA;
                    totals[8] += gem.extraB;
                }
            }
        }
        return totals;
    }

    public static ActiveSkill getItem(int itemId) {
        return inventory.getItem(itemId);
    }

    /**
     * Picks the avatar id from the item in slot 0. A GameCanvas.mapId of 46 or 47 overrides
     * it with 137, while an empty slot or an unlisted index keeps 7.
     */
    static void updateAvatar() {
        int avatarType = 7;

        if (equippedSlots[0] != null) {
            if (GameCanvas.mapId == 46 || GameCanvas.mapId == 47) {
                avatarType = 137;
            } else {
                // Item ids 48..57 each pick a distinct avatar, while 46 and 47 keep 7 explicitly.
                switch (equippedSlots[0].itemId) {
                    default:
                        break;

                    case 46:
                    case 47:
                        avatarType = 7;
                        break;

                    case 48:
                        avatarType = 119;
                        break;

                    case 49:
                        avatarType = 121;
                        break;

                    case 50:
                        avatarType = 118;
                        break;

                    case 51:
                        avatarType = 123;
                        break;

                    case 52:
                        avatarType = 120;
                        break;

                    case 53:
                        avatarType = 127;
                        break;

                    case 54:
                        avatarType = 122;
                        break;

                    case 55:
                        avatarType = 125;
                        break;

                    case 56:
                        avatarType = 124;
                        break;

                    case 57:
                        avatarType = 126;
                        break;
                }
            }
        }

        // Runs only on a change. The old avatar's sheet image at entry 1 and its frames are
        // released while playerType still names it. The new animation is then loaded and attached
        // to Actor.player, which must exist.
        if (GameCanvas.playerType != avatarType) {
            GameCanvas.releaseImage(GameCanvas.animations[GameCanvas.playerType].sheetIndices[1]);
            GameCanvas.releaseFrame(GameCanvas.playerType);
            System.gc();
            GameCanvas.playerType = avatarType;
            SpriteAnimation animation = GameCanvas.loadAnimation(avatarType);
            Actor.player.loadFrames(avatarType);
            Actor.player.type = avatarType;
            Actor.player.animation = animation;
        }
    }

    /**
     * Caches the class used to open resources; loadItemInfos fills it on first use.
     */
    public static Class resourceClass;
    /**
     * Looks up a class by name and turns ClassNotFoundException into NoClassDefFoundError, so
     * callers need no checked handler.
     */
    public static Class clsClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
