import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StageTest extends GameTest {

    /** Places the hero on a map of a stage and lets the map load. */
    private static void enter(int stage, int map, int x, int y, int direction) {
        Actor.changeMap(false, false, (short) stage, (short) map, x, y, direction);
        tick(2);
    }

    /** Holds a key until the map changes, a window opens or the ticks run out. */
    private static void walk(int key, int ticks) {
        int map = GameCanvas.mapId;
        canvas.keyPressed(key);
        for (int i = 0; i < ticks && GameCanvas.mapId == map && canvas.activeDialog() == null; i++) {
            tick(1);
        }
        canvas.keyReleased(key);
        tick(2);
    }

    /** The town's door leads to map 47, where the armed hero is sprite 137, and back. */
    @Test
    public void arenaDoorAndBack() {
        newGame();
        c.addItem(48, 1);
        GameCanvas.itemUser.equip(c.getItem(48));
        assertEquals(119, GameCanvas.playerType);
        enter(0, 0, 60, 200, Actor.DIR_LEFT);
        walk(Canvas.KEY_NUM4, 60);
        assertEquals(47, GameCanvas.mapId);
        assertEquals(137, GameCanvas.playerType);
        assertSame(GameCanvas.animations[137], Actor.player.animation);
        walk(Canvas.KEY_NUM4, 60);
        assertEquals(0, GameCanvas.mapId);
        assertEquals(119, GameCanvas.playerType);
    }

    /**
     * Map 47: skill rows open without the tree and cast again at once, an unlocked row is tried
     * once a press; kills give no experience and no drops.
     */
    @Test
    public void arenaRules() throws Exception {
        newGame();
        assertFalse(SkillState.unlockedFlags[0]);
        enter(0, 1, 80, 280, Actor.DIR_RIGHT);
        int mp = Actor.player.stats[3];
        press(Canvas.KEY_NUM1);
        tick(10);
        assertEquals("row 0 is locked off map 47", mp, Actor.player.stats[3]);

        // The hero faces the arena's enemy from afar; its two waves kill it before it comes near.
        enter(0, 47, 180, 200, Actor.DIR_RIGHT);
        Actor enemy = GameCanvas.activeSprites[1];
        enemy.stats[2] = 1;
        enemy.dropTable = new short[]{0, 100, 5, 15};    // always drops gold elsewhere
        int exp = GameCanvas.experience;
        int kills = GameCanvas.killCounts[48];
        mp = Actor.player.stats[3];
        press(Canvas.KEY_NUM1);
        tick(15);
        assertTrue(Actor.player.stats[3] < mp);
        mp = Actor.player.stats[3];
        press(Canvas.KEY_NUM1);
        tick(15);
        assertTrue("no cooldown on map 47", Actor.player.stats[3] < mp);
        for (int i = 0; i < 150 && GameCanvas.killCounts[48] == kills; i++) {
            tick(1);
        }
        assertEquals(kills + 1, GameCanvas.killCounts[48]);
        assertEquals(exp, GameCanvas.experience);
        for (int i = 0; i <= GameCanvas.activeCount; i++) {
            Actor a = GameCanvas.activeSprites[i];
            assertFalse("a drop on map 47", a != null && a.type == 6);
        }

        SkillState.unlockedFlags[3] = true;             // an unlocked row 3 is tried once here too
        Actor.player.stats[3] = 0;
        Field f = GameCanvas.class.getDeclaredField("messages");
        f.setAccessible(true);
        Vector messages = (Vector) f.get(null);
        messages.removeAllElements();
        press(Canvas.KEY_NUM9);
        assertEquals("法力不足", ((Object[]) messages.elementAt(0))[0]);
        assertEquals(1, messages.size());
    }

    /**
     * The field's door asks "进入关卡"; declining stays, entering changes the stage; the door
     * past the last stage ends the game with a closing message, then the title menu.
     */
    @Test
    public void stagesToTheEnd() {
        newGame();
        enter(0, 1, 420, 200, Actor.DIR_RIGHT);
        stopAllButDoors();
        walk(Canvas.KEY_NUM6, 30);
        assertEquals("进入关卡", canvas.activeDialog().options[0]);
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
        tick(15);
        assertNull(canvas.activeDialog());
        assertEquals(1, GameCanvas.mapId);
        walk(Canvas.KEY_NUM4, 10);
        walk(Canvas.KEY_NUM6, 30);
        press(Canvas.KEY_NUM5);
        tick(2);
        assertEquals(2, GameCanvas.mapId);
        assertEquals(1, GameCanvas.currentStage);

        enter(1, 2, 420, 160, Actor.DIR_RIGHT);
        stopAllButDoors();
        walk(Canvas.KEY_NUM6, 30);
        assertNull("the game has ended", Actor.player);
        assertEquals("全部关卡完成", canvas.activeDialog().lines[0]);
        press(Canvas.KEY_NUM5);
        assertNotNull("the title menu", canvas.activeDialog().options);
        newGame();
        assertEquals(0, GameCanvas.currentStage);
        assertEquals(0, GameCanvas.mapId);
    }

    /** A timed effect lasts its ticks, then runs out; an effect carried to pass on never does. */
    @Test
    public void effectExpiry() {
        Effect timed = new Effect(3);
        timed.attach(null, true, 5, 5);
        Effect carried = new Effect(2);
        carried.attach(null, false, 50, 10);
        for (int i = 0; i < 5; i++) {
            timed.update();
            carried.update();
        }
        assertTrue(timed.active);
        timed.update();
        assertFalse(timed.active);
        for (int i = 0; i < 100; i++) {
            carried.update();
        }
        assertTrue(carried.active);
    }
}
