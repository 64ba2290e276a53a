import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveTest extends GameTest {

    private static final int FIRE = Canvas.KEY_NUM5, DOWN = Canvas.KEY_NUM8, MENU = -6;

    /** The title menu's new game starts play on map 0 with the start items. */
    @Test
    public void titleMenuStartsANewGame() {
        newGame();
        GameCanvas.showMainMenu(canvas);
        Window title = canvas.activeDialog();
        assertArrayEquals(new String[]{"新游戏", "继续游戏", "退出游戏"}, title.options);
        c.addItem(2, 5);
        Actor old = Actor.player;
        press(FIRE);
        tick(2);
        assertNotNull(Actor.player);
        assertNotSame(old, Actor.player);
        assertEquals(0, GameCanvas.mapId);
        assertEquals(10, c.inventory.counts[0]);
    }

    /**
     * Saved from the in-game menu, then changed, then loaded from the title's continue
     * with no hero: name, map, position, money, bag, equipment, skills and both quest systems
     * come back.
     */
    @Test
    public void saveThenLoadRestoresTheGame() {
        newGame();
        Actor p = Actor.player;
        XConnection.playerName = GameCanvas.defaultPlayerName = "阿星";
        GameCanvas.money = 1234;
        c.addItem(2, 5);
        c.addItem(46, 1);
        GameCanvas.itemUser.equip(c.inventory.getItem(46));
        GameCanvas.playerSkills.getUnitAt(0).count = 3;
        GameCanvas.skillPoints = 2;
        GameCanvas.scriptQuests[0].accepted = true;
        QuestBook book = GameCanvas.questBook;
        if (book.states.length == 0) {
            book.states = new byte[1];
            book.stages = new short[1];
        }
        book.states[0] = 1;
        book.stages[0] = 1;
        p.x += 16;
        int x = p.x, y = p.y;
        press(MENU);
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals("保存进度", canvas.activeDialog().title);
        press(FIRE);
        assertNull(canvas.activeDialog());

        XConnection.playerName = GameCanvas.defaultPlayerName = "别人";
        Actor.changeMap(false, false, (short) 0, (short) 1, -1, -1, 0);
        tick(3);
        assertEquals(1, GameCanvas.mapId);
        GameCanvas.money = 0;
        GameCanvas.itemUser.unequip(c.inventory.getItem(46));
        c.removeItem(c.inventory.getItem(2), 15);
        GameCanvas.playerSkills.getUnitAt(0).count = 0;
        GameCanvas.scriptQuests[0].accepted = false;
        GameCanvas.questBook.states[0] = 0;

        // The title as after a restart of the emulator: no hero yet.
        Actor.player = null;
        GameCanvas.showMainMenu(canvas);
        press(DOWN);
        press(FIRE);
        assertEquals("读取进度", canvas.activeDialog().title);
        press(FIRE);
        tick(3);
        assertNotSame(p, Actor.player);
        assertEquals("阿星", XConnection.playerName);
        assertEquals("阿星", GameCanvas.defaultPlayerName);
        assertEquals(0, GameCanvas.mapId);
        assertEquals(x, Actor.player.x);
        assertEquals(y, Actor.player.y);
        assertEquals(1234, GameCanvas.money);
        assertEquals(2, c.inventory.items[0].itemId);
        assertEquals(15, c.inventory.counts[0]);
        assertEquals(46, c.equippedSlots[0].itemId);
        assertEquals(3, Actor.player.skills.getUnitAt(0).count);
        assertSame(GameCanvas.playerSkills, Actor.player.skills);
        assertEquals(2, GameCanvas.skillPoints);
        assertTrue(GameCanvas.scriptQuests[0].accepted);
        assertEquals(1, GameCanvas.questBook.states[0]);
        assertEquals(1, GameCanvas.questBook.stages[0]);
        assertFalse(GameCanvas.reloading);
    }

    /** An empty slot is refused with a message and the game goes on untouched. */
    @Test
    public void loadingAnEmptySlotIsRefused() {
        newGame();
        GameCanvas.money = 77;
        GameCanvas.loadRecordStore(2);
        assertEquals("该存档为空", canvas.activeDialog().lines[0]);
        press(FIRE);
        tick(2);
        assertNull(canvas.activeDialog());
        assertEquals(77, GameCanvas.money);
        assertEquals(0, GameCanvas.mapId);
    }

    /**
     * While hideNotify (from pauseApp) holds, a run of the loop does no tick; showNotify
     * lets it tick again. Each run here is a new loop thread on the same canvas.
     */
    @Test
    public void pauseStopsTheLoopsTicks() throws Exception {
        newGame();
        canvas.hideNotify();
        assertTrue(GameCanvas.paused);
        int before = GameCanvas.comboTimer;
        new Thread(canvas).start();
        Thread.sleep(300);
        assertEquals(before, GameCanvas.comboTimer);
        canvas.showNotify();
        new Thread(canvas).start();
        Thread.sleep(300);
        assertTrue(GameCanvas.comboTimer > before);
    }

    /** The title's exit ends the loop, which then calls XConnection.quitGame. */
    @Test
    public void exitEndsTheLoop() {
        GameCanvas.showMainMenu(canvas);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertFalse(GameCanvas.running);
        GameCanvas.running = true;
    }
}
