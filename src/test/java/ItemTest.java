/*
 * Drives the game through the shared canvas set up by GameTest and then checks the bag, money,
 * stats and open dialog. Some tests walk the menus with key presses; others call c,
 * GameCanvas.itemUser or GameCanvas.upgradeItem directly. Town tests start from townGame, which
 * replays the opening and clears money and worn items. Bag-rule tests start from freshBag's c.init
 * instead. Tests that raise an item's template attackBonus restore it in finally, so later tests
 * see the base value again.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The bag and potions, equipment, upgrade, sockets and the shop, then the rules of
 * the c/Inventory bag, the shop, upgrades and sockets.
 */
public class ItemTest extends GameTest {

    /**
     * MENU and BACK are the negative key codes the canvas uses to open its menu and to leave the
     * shop. FIRE and DOWN are keypad 5 and 8.
     */
    private static final int MENU = -6, BACK = -7, FIRE = Canvas.KEY_NUM5, DOWN = Canvas.KEY_NUM8;
    /** Item ids of /itsbin: 金创药, 回气丹, 红玉, 强化石, 妖丹, 钢剑 (the hero's sprite 119). */
    private static final int POTION = 2, MP_POTION = 3, GEM = 5, STONE = 7, QUEST_ITEM = 9, SWORD = 48;

    /** A new game past its opening scene, on the town map, with no money. */
    private static void townGame() {
        newGame();
        // Money and worn items live on GameCanvas rather than in the new game, so they are cleared
        // here. Each test then starts with none, whatever an earlier test left behind.
        GameCanvas.money = 0;
        GameCanvas.wornItems.clear();
    }

    /** Presses key n times. */
    private static void press(int key, int n) {
        for (int i = 0; i < n; i++) {
            press(key);
        }
    }

    /** Opens the bag through the in-game menu and picks entry index of it. */
    private static void pickFromBag(int index) {
        // MENU opens the in-game menu and FIRE takes its first entry, the bag. DOWN then moves
        // index steps down the bag list, and FIRE opens that item's own menu.
        press(MENU);
        press(FIRE);
        press(DOWN, index);
        press(FIRE);
    }

    /** A new bag with the start items only (c.init). */
    private static void freshBag() {
        // c.init fills the static bag with the start entries: a stack of 10 potions and two more
        // items, 3 entries in all. The c object itself is dropped.
        new c().init();
    }

    /** Talks to the town elder and takes the first (buy) or second (sell) entry of his menu. */
    private static Actor openElderShop(boolean buy) {
        // The elder is slot 1 of activeSprites. The hero stands at his x, 20 below his ground
        // line, before pressing 2 and FIRE to talk.
        Actor elder = GameCanvas.activeSprites[1];
        Actor.player.x = elder.x;
        Actor.player.y = Actor.player.groundY = (short) (elder.groundY + 20);
        press(Canvas.KEY_NUM2);
        press(FIRE);
        // DOWN is pressed zero times to buy and once to sell; the title check fails at once if the
        // wrong menu opened.
        press(DOWN, buy ? 0 : 1);
        press(FIRE);
        assertEquals(buy ? "购买" : "出售", canvas.activeDialog().title);
        return elder;
    }

    // ---- the bag, equipment and the shop ----

    @Test
    public void bagMenuDrinksAPotion() {
        townGame();
        short[] s = Actor.player.stats;
        s[2] = 10;
        pickFromBag(0);
        assertEquals("金创药", canvas.activeDialog().title);
        press(FIRE);
        // Drinking from 10 gives 110, so a potion adds 100 to s[2] here, and the stack drops from
        // 10 to 9.
        assertEquals(110, s[2]);
        assertEquals(9, count(POTION));
        assertEquals("金创药 x9", canvas.activeDialog().options[0]);
        s[2] = s[4];
        // The list stays open after drinking: the first FIRE reopens the potion and the second
        // tries it. With s[2] already at s[4], the potion is kept.
        press(FIRE);
        press(FIRE);
        assertEquals(s[4], s[2]);
        assertEquals(9, count(POTION));
    }

    @Test
    public void equipChangesSpriteAndAttackAndUnequipRestoresThem() {
        townGame();
        c.addItem(SWORD, 1);
        int attack = Actor.player.stats[23];
        // The bag holds three start entries, so the added sword is entry 3.
        pickFromBag(3);
        press(FIRE);
        ActiveSkill sword = c.getItem(SWORD);
        assertTrue(sword.equipped);
        assertSame(sword, c.equippedSlots[0]);
        // Wearing the sword sets the hero's sprite type to 119 and adds its attackBonus to
        // stats[23]. Taking it off puts type 7 back and removes the bonus.
        assertEquals(119, GameCanvas.playerType);
        assertEquals(119, Actor.player.type);
        assertEquals(attack + sword.template.attackBonus, Actor.player.stats[23]);
        assertEquals(1, GameCanvas.wornItems.size);
        assertEquals("[装]钢剑 Lv1", canvas.activeDialog().options[3]);
        press(FIRE);
        press(FIRE);
        assertFalse(sword.equipped);
        assertEquals(7, GameCanvas.playerType);
        assertEquals(attack, Actor.player.stats[23]);
        assertEquals(0, GameCanvas.wornItems.size);
    }

    @Test
    public void elderShopSellsAPotionAndResumesHisScript() {
        townGame();
        GameCanvas.money = 100;
        Actor elder = openElderShop(true);
        // While the buy dialog is up, the elder's script is parked, still running and waiting on
        // it.
        assertTrue(elder.scriptRunning && elder.scriptWaiting);
        press(FIRE);
        // A potion costs 20 here: money goes from 100 to 80 and the stack from 10 to 11.
        assertEquals(80, GameCanvas.money);
        assertEquals(11, count(POTION));
        press(BACK);
        assertFalse(canvas.activeDialog() != null && "购买".equals(canvas.activeDialog().title));
        // The shop's close stepped the parked script on to its end.
        assertFalse(elder.scriptRunning);
    }

    // ---- potion rules ----

    @Test
    public void mpPotionRestoresAPercentageAndIsKeptWhenMpIsFull() {
        townGame();
        c.addItem(MP_POTION, 2);
        short[] s = Actor.player.stats;
        s[3] = 0;
        // applyItemEffect is called without the menu, so the exact sum can be checked: mpBonus
        // percent of s[5], rounded down by integer division.
        GameCanvas.itemUser.applyItemEffect(c.getItem(MP_POTION));
        assertEquals(c.itemInfos[MP_POTION].mpBonus * s[5] / 100, s[3]);
        assertEquals(1, count(MP_POTION));
        // When s[3] is already full, the potion is refused and not used up.
        s[3] = s[5];
        GameCanvas.itemUser.applyItemEffect(c.getItem(MP_POTION));
        assertEquals(1, count(MP_POTION));
    }

    // ---- shop rules ----

    @Test
    public void shopRefusesWithoutMoneyAndWithAFullBag() {
        townGame();
        GameCanvas.money = 279;
        openElderShop(true);
        // Entry 3 is the sword; 279 does not cover it, so the buy is refused and money is
        // unchanged.
        press(DOWN, 3);
        press(FIRE);
        assertNull(c.getItem(SWORD));
        assertEquals(279, GameCanvas.money);
        GameCanvas.money = 1000;
        // Single SWORD+1 pieces fill the bag to 60 entries, so even with 1000 the sword finds no
        // slot.
        for (int i = c.inventory.size; i < 60; i++) {
            c.addItem(SWORD + 1, 1);
        }
        press(FIRE);
        assertNull(c.getItem(SWORD));
        assertEquals(1000, GameCanvas.money);
        // Two steps below entry 3 is entry 5, the stone at 50. Freeing one slot lets the stone in,
        // and 1000 becomes 950.
        press(DOWN, 2);
        assertEquals("强化石 50", canvas.activeDialog().options[5]);
        c.removeItem(c.getItem(SWORD + 1), 1);
        press(FIRE);
        assertEquals(950, GameCanvas.money);
        assertEquals(1, count(STONE));
    }

    @Test
    public void shopSellsForHalfPriceAndRefusesUnsellableItems() {
        townGame();
        c.addItem(QUEST_ITEM, 1);
        openElderShop(false);
        // 金创药 x10, 草鞋, 布衣, 妖丹, 离开
        assertEquals("妖丹 不可出售", canvas.activeDialog().options[3]);
        press(FIRE);
        // Selling pays half: the potion bought for 20 brings 10.
        assertEquals(10, GameCanvas.money);
        assertEquals(9, count(POTION));
        // Entry 3 is the quest item, marked unsellable, so FIRE on it changes neither money nor
        // count.
        press(DOWN, 3);
        press(FIRE);
        assertEquals(10, GameCanvas.money);
        assertEquals(1, count(QUEST_ITEM));
    }

    // ---- price, upgrade and socket rules ----

    @Test
    public void priceAddsTenPercentUntilLevelSeven() {
        ActiveSkill sword = new ActiveSkill(SWORD);
        short base = sword.template.attackBonus;
        try {
            // The cost of the next upgrade is the attackBonus plus ten percent, rounded down, and
            // upgrade writes that value into the template. A base of 20 would give a cost and new
            // bonus of 22.
            assertEquals(base * 110 / 100, c.getUpgradeCost(sword));
            c.upgrade(sword);
            assertEquals(2, sword.level);
            assertEquals(base * 110 / 100, sword.template.attackBonus);
            sword.level = 7;
            assertFalse(c.isUpgradable(sword));
            // At level 7 the sword is not upgradable, and the cost is just the current
            // attackBonus.
            assertEquals(sword.template.attackBonus, c.getUpgradeCost(sword));
        } finally {
            sword.template.attackBonus = base;
        }
    }

    @Test
    public void upgradeNeedsAStoneAndMoneyAndStopsAtLevelSeven() {
        townGame();
        c.addItem(SWORD, 1);
        ActiveSkill sword = c.getItem(SWORD);
        short base = sword.template.attackBonus;
        try {
            GameCanvas.itemUser.equip(sword);
            int attack = Actor.player.stats[23];
            int price = c.getUpgradeCost(sword);
            GameCanvas.money = price;
            // With the money but no STONE, the upgrade is refused. With a stone but one coin
            // short, it is refused again.
            GameCanvas.upgradeItem(sword);
            assertEquals(1, sword.level);
            c.addItem(STONE, 1);
            GameCanvas.money = price - 1;
            GameCanvas.upgradeItem(sword);
            assertEquals(1, sword.level);
            GameCanvas.money = price;
            // Both conditions are met: level 2, money spent down to 0 and the stone used up. The
            // worn sword raises stats[23] by its bonus gain.
            GameCanvas.upgradeItem(sword);
            assertEquals(2, sword.level);
            assertEquals(0, GameCanvas.money);
            assertNull(c.getItem(STONE));
            assertEquals(attack + sword.template.attackBonus - base, Actor.player.stats[23]);
            // At level 7 nothing changes, even with a stone and 1000.
            sword.level = 7;
            c.addItem(STONE, 1);
            GameCanvas.money = 1000;
            GameCanvas.upgradeItem(sword);
            assertEquals(7, sword.level);
            assertEquals(1000, GameCanvas.money);
        } finally {
            sword.template.attackBonus = base;
            // The sword is taken off in finally, so a failed check does not leave it worn for
            // later tests.
            GameCanvas.itemUser.unequip(sword);
        }
    }

    @Test
    public void socketedGemAddsToSumStats() {
        townGame();
        c.addItem(SWORD, 1);
        c.addItem(GEM, 1);
        ActiveSkill sword = c.getItem(SWORD);
        GameCanvas.itemUser.equip(sword);
        int[] before = c.sumStats();
        int hp = Actor.player.stats[4], attack = Actor.player.stats[23];
        // Entry 3 is the sword. Two steps down its item menu is the socket entry, titled 镶嵌, and
        // FIRE there sets the only gem in the bag.
        pickFromBag(3);
        press(DOWN, 2);
        press(FIRE);
        assertEquals("镶嵌", canvas.activeDialog().title);
        press(FIRE);
        ItemInfo gem = c.itemInfos[GEM];
        assertEquals(GEM, sword.gemId);
        assertNull(c.getItem(GEM));
        // The gem's hp and attack bonuses show up in sumStats indexes 0 and 2. The worn sword
        // passes the same gains to stats[4] and stats[23].
        assertEquals(before[0] + gem.hpBonus, c.sumStats()[0]);
        assertEquals(before[2] + gem.attackBonus, c.sumStats()[2]);
        assertEquals(hp + gem.hpBonus, Actor.player.stats[4]);
        assertEquals(attack + gem.attackBonus, Actor.player.stats[23]);
        GameCanvas.itemUser.unequip(sword);
    }

    // ---- the Inventory rules through c ----

    @Test
    public void stackableItemsStackAndEquipmentTakesOneSlotEach() {
        freshBag();
        int size = c.inventory.size;
        // Potions stack onto their existing entry: 10 + 5 = 15 with no new slot. Each of the two
        // swords takes a slot of its own.
        c.addItem(POTION, 5);
        assertEquals(15, count(POTION));
        c.addItem(SWORD, 2);
        assertEquals(size + 2, c.inventory.size);
    }

    @Test
    public void removingTheLastPieceDropsTheEntry() {
        freshBag();
        ActiveSkill potion = c.getItem(POTION);
        // Removing 9 of 10 keeps the entry; removing the last drops it, leaving 2 of the 3 start
        // entries.
        c.removeItem(potion, 9);
        assertEquals(1, count(POTION));
        c.removeItem(potion, 1);
        assertNull(c.getItem(POTION));
        assertEquals(2, c.inventory.size);
    }

    @Test
    public void aFullBagRefusesNewEntriesButStacks() {
        freshBag();
        // Swords never stack, so each add takes a new slot until there are 60. After that new
        // entries fail, but POTION still stacks into its existing entry.
        while (c.inventory.size < 60) {
            assertTrue(c.addItem(SWORD, 1));
        }
        assertFalse(c.addItem(SWORD, 1));
        assertFalse(c.addItem(GEM, 1));
        assertTrue(c.addItem(POTION, 1));
        assertEquals(60, c.inventory.size);
    }

    @Test
    public void saveAndLoadKeepTheBagAndTheEquipment() throws Exception {
        freshBag();
        c.addItem(SWORD, 1);
        ActiveSkill sword = c.getItem(SWORD);
        sword.level = 3;
        sword.gemId = GEM;
        sword.equipped = true;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bag is written to a byte buffer, replaced by a fresh one and read back. The 3 start
        // entries plus the sword give size 4. The sword's level, gem and worn state return, with
        // the loaded sword in equippedSlots[0].
        c.writeState(new DataOutputStream(bytes));
        freshBag();
        c.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(4, c.inventory.size);
        assertEquals(10, count(POTION));
        ActiveSkill loaded = c.getItem(SWORD);
        assertEquals(3, loaded.level);
        assertEquals(GEM, loaded.gemId);
        assertSame(loaded, c.equippedSlots[0]);
    }
}
