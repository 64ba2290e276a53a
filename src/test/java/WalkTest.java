import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The canvas core: a map read by the canvas's own loader, walking through the loop with the camera
 * following and bounds and blocked tiles stopping the hero, a door to another map and back
 * with the hero's state kept, and the HUD drawn over the map.
 */
public class WalkTest extends GameTest {

    /** Holds a key for max ticks or until the map is no longer mapId. */
    private static void hold(int keyCode, int max, int mapId) {
        canvas.keyPressed(keyCode);
        for (int n = 0; n < max && GameCanvas.mapId == mapId; n++) {
            tick(1);
        }
        canvas.keyReleased(keyCode);
        tick(1);
    }

    private static void put(Actor a, int x, int y) {
        a.x = (short) x;
        a.y = a.groundY = (short) y;
    }

    @Test
    public void mapActorsStandWhereTheFilePutsThem() throws Exception {
        newGame();
        assertEquals(0, GameCanvas.mapId);
        // The header up to tileSize, then cols, rows and the tile and collision layers.
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/m0"));
        in.skipBytes(17);
        in.skipBytes(2 * in.readUnsignedShort() * in.readUnsignedShort());
        int n = in.readUnsignedShort();
        assertEquals(n, GameCanvas.fixedActorCount);
        assertSame(Actor.player, GameCanvas.activeSprites[0]);
        for (int i = 0; i < n; i++) {
            in.readShort();
            int type = in.readUnsignedByte();
            in.skipBytes(1 + 4 + 1);
            int extra = in.readByte();
            short x = in.readShort();
            short y = in.readShort();
            in.skipBytes(8 + extra);
            Actor a = GameCanvas.activeSprites[i];
            assertEquals("type of slot " + i, type, a.type);
            assertEquals("x of slot " + i, x, a.x);
            assertEquals("y of slot " + i, y, a.groundY);
        }
    }

    @Test
    public void heldKeysWalkTheHeroWithTheCameraUntilABoundOrBlockedTile() {
        newGame();
        Actor hero = Actor.player;
        // Right: he walks with the walk action, facing right, and the camera keeps him centred.
        put(hero, 200, 200);
        canvas.keyPressed(Canvas.KEY_NUM6);
        tick(10);
        assertTrue(hero.x > 215);
        assertEquals(2, hero.direction);
        assertFalse(hero.hasFlag(1));
        assertEquals(5, hero.animState[1]);
        assertEquals(hero.x - 120, GameCanvas.getCameraX());
        canvas.keyReleased(Canvas.KEY_NUM6);
        tick(2);
        assertEquals(0, hero.state);
        // Left along row 5 until the left bound holds him 10 px inside it.
        put(hero, 120, 80);
        hold(Canvas.KEY_NUM4, 60, 0);
        assertEquals(3, hero.direction);
        assertTrue(hero.hasFlag(1));
        assertEquals(GameCanvas.leftBound + 10, hero.x);
        assertEquals(0, GameCanvas.getCameraX());
        // Down onto the town's pond: its water tiles are blocked and stop him above them.
        assertEquals(-1, GameCanvas.probe(360, 245, 2, false, false));
        put(hero, 360, 200);
        hold(Canvas.KEY_NUM8, 40, 0);
        assertEquals(1, hero.direction);
        assertTrue(hero.groundY > 225 && hero.groundY < 240);
    }

    @Test
    public void doorsChangeTheMapAndKeepTheHero() {
        newGame();
        Actor hero = Actor.player;
        hero.stats[2] -= 37;
        short[] stats = hero.stats.clone();
        ObjectList skills = hero.skills;
        int bag = c.inventory.size;
        // Into the town's east door: the field loads with the hero at its entry point.
        put(hero, 420, 200);
        hold(Canvas.KEY_NUM6, 60, 0);
        assertEquals(1, GameCanvas.mapId);
        tick(1);
        hero = Actor.player;
        assertSame(GameCanvas.activeSprites[0], hero);
        assertEquals(80, hero.x);
        assertEquals(200, hero.groundY);
        assertArrayEquals(stats, hero.stats);
        assertSame(skills, hero.skills);
        assertEquals(bag, c.inventory.size);
        // And back through the field's west door.
        hold(Canvas.KEY_NUM4, 60, 1);
        assertEquals(0, GameCanvas.mapId);
        tick(1);
        assertEquals(400, Actor.player.x);
        assertArrayEquals(stats, Actor.player.stats);
    }

    @Test
    public void hudIsDrawnOverTheMap() {
        newGame();
        Image frame = Image.createImage(240, 320);
        int[] px = new int[1];
        canvas.paint(frame.getGraphics());
        // A grass tile of the map, and the HP bar full to its right end.
        frame.getRGB(px, 0, 1, 60, 160, 1, 1);
        assertTrue((px[0] >> 8 & 255) > 100 && (px[0] >> 16 & 255) < 100);
        frame.getRGB(px, 0, 1, 80, 7, 1, 1);
        assertEquals(0xFF0000, px[0] & 0xFFFFFF);
        // Half the HP leaves the right half of the bar unfilled.
        Actor.player.stats[2] = (short) (Actor.player.stats[4] / 2);
        canvas.paint(frame.getGraphics());
        frame.getRGB(px, 0, 1, 80, 7, 1, 1);
        assertTrue((px[0] & 0xFFFFFF) != 0xFF0000);
    }
}
