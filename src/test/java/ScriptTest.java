import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Windows and scripts: the name form of a new game, talking to the town's elder, the opening
 * cut-scene, and the resume rule of the windows.
 */
public class ScriptTest extends GameTest {

    private static final int FIRE = Canvas.KEY_NUM5, DOWN = Canvas.KEY_NUM8, BACK = -7;

    /** Runs rows as the town controller's script (slot 6) from its next update on. */
    private static Actor runScript(short[][] rows) {
        Actor ctl = GameCanvas.activeSprites[6];
        GameCanvas.addScript(ctl.index, rows);
        ctl.scriptIndex = GameCanvas.scripts.size - 1;
        ctl.setFlag(8, false);
        tick(1);
        return ctl;
    }

    /** A new game's opening script parks on the name form; an empty name keeps it; OK resumes. */
    @Test
    public void newGameAsksForTheNameAndOkResumesTheScript() {
        GameCanvas.paused = false;
        GameCanvas.startNewGame();
        tick(1);
        Actor opening = GameCanvas.activeSprites[6];
        assertSame(opening, canvas.midlet.nameRequester);
        int row = opening.scriptRow;
        tick(5);
        assertEquals(row, opening.scriptRow);
        enterName("");
        assertSame(opening, canvas.midlet.nameRequester);
        enterName("阿飞");
        assertNull(canvas.midlet.nameRequester);
        assertEquals("阿飞", XConnection.playerName);
        assertEquals("阿飞", GameCanvas.defaultPlayerName);
        tick(1);
        assertEquals(row + 1, opening.scriptRow);
    }

    /** Ops 30-32 play, stop and resume a tune; resume is harmless twice; a missing tune is skipped. */
    @Test
    public void musicOpsPlayStopAndResume() {
        newGame();
        runScript(new short[][]{{30, 0, 1}, {8}});
        tick(3);
        assertEquals(0, GameCanvas.musicId);
        runScript(new short[][]{{31}, {32}, {32}, {8}});
        tick(6);
        assertEquals(0, GameCanvas.musicId);
        runScript(new short[][]{{30, 99, 1}, {8}});
        tick(3);
        assertEquals(-1, GameCanvas.musicId);
    }

    /** The elder's greeting, then his menu; each choice ends on its own branch. */
    @Test
    public void talkingShowsTheStoryScreenAndTheMenuBranchesOnTheChoice() {
        newGame();
        Actor hero = Actor.player, elder = GameCanvas.activeSprites[1];
        int[] choices = {3, 0};
        for (int k = 0; k < choices.length; k++) {
            hero.x = 120;
            hero.y = hero.groundY = 220;
            tick(2);
            hero.x = elder.x;
            hero.y = hero.groundY = elder.groundY;
            tick(1);
            assertEquals("村长", canvas.activeDialog().title);
            assertEquals("少侠，欢迎来到平安村。", canvas.activeDialog().lines[0]);
            press(FIRE);
            assertEquals(4, canvas.activeDialog().options.length);
            for (int i = 0; i < choices[k]; i++) {
                press(DOWN);
            }
            press(FIRE);
            assertEquals(choices[k], GameCanvas.scriptVars[10]);
            if (choices[k] == 3) {
                assertEquals("少侠慢走。", canvas.activeDialog().lines[0]);
                press(FIRE);
            } else {
                assertEquals("购买", canvas.activeDialog().title);
                press(BACK);
            }
            assertNull(canvas.activeDialog());
            assertFalse(elder.scriptRunning);
        }
    }

    /**
     * Walking into the elder with the key held, the hero stops while his windows are up, one
     * window at a time, and walks on once the last one closes.
     */
    @Test
    public void walkingIntoAnNpcHoldsTheHeroUntilItsLastWindow() {
        newGame();
        Actor hero = Actor.player, elder = GameCanvas.activeSprites[1];
        hero.x = (short) (elder.x - 60);
        hero.y = hero.groundY = elder.groundY;
        canvas.keyPressed(Canvas.KEY_NUM6);
        for (int i = 0; i < 100 && canvas.activeDialog() == null; i++) {
            tick(1);
        }
        assertEquals("村长", canvas.activeDialog().title);
        int x = hero.x;
        tick(20);
        assertEquals(x, hero.x);
        press(FIRE);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        tick(20);
        assertEquals(x, hero.x);
        assertEquals("少侠慢走。", canvas.activeDialog().lines[0]);
        press(FIRE);
        assertNull(canvas.activeDialog());
        tick(10);
        canvas.keyReleased(Canvas.KEY_NUM6);
        assertFalse(hero.inputLocked);
        assertTrue(hero.x > x);
    }

    /** After the name, the opening fades out and in, shows the elder, and frees the hero. */
    @Test
    public void openingSceneFadesMovesTheCameraAndGivesControlBack() {
        GameCanvas.paused = false;
        GameCanvas.startNewGame();
        tick(1);
        Actor opening = GameCanvas.activeSprites[6], hero = Actor.player;
        int fadeRow = opening.scriptRow + 1;
        enterName("阿飞");
        assertTrue(hero.inputLocked);
        int fadeTicks = 0, maxCameraX = 0;
        for (int i = 0; i < 300 && (hero.inputLocked || canvas.activeDialog() != null); i++) {
            if (opening.scriptRow == fadeRow || opening.scriptRow == fadeRow + 1) {
                fadeTicks++;
            }
            maxCameraX = Math.max(maxCameraX, GameCanvas.getCameraX());
            if (canvas.activeDialog() != null) {
                press(FIRE);
            } else {
                tick(1);
            }
        }
        assertTrue(fadeTicks >= 14);
        assertEquals(GameCanvas.activeSprites[1].x - 120, maxCameraX);
        assertFalse(hero.inputLocked);
        assertSame(hero, GameCanvas.focusActor);
        assertEquals(0, GameCanvas.getCameraX());
        assertEquals("平安村", GameCanvas.bannerText);
    }

    /**
     * The save dialog of op 62 does not resume the script, which stepped on already: closing it
     * while the next row (a fade) parks the script leaves the script where it is.
     */
    @Test
    public void windowOfOp62DoesNotStepTheScriptTwice() throws Exception {
        newGame();
        Actor ctl = runScript(new short[][]{{62, 1, 1}, {34, 0, 0, 0, 0}, {0, 50}, {25, 6, 3, 1}, {8}, {-1}});
        RecordStore.deleteRecordStore("save1");
        assertEquals("保存成功", canvas.activeDialog().lines[0]);
        assertEquals(1, ctl.scriptRow);
        press(FIRE);
        assertNull(canvas.activeDialog());
        assertEquals(1, ctl.scriptRow);
        tick(10);
        assertEquals(2, ctl.scriptRow);
    }

    /** The story menu (16), popup (17), story window (83) and demo page (84) each resume once. */
    @Test
    public void eachParkingWindowResumesItsScriptOnce() {
        newGame();
        Actor ctl = runScript(new short[][]{{16, 0, 0, -1, 0, 1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0},
                {17, 0, 0, 0}, {83, 1, 1}, {84, 0}, {1, 52, 0, 0, 9, -1}, {25, 6, 3, 1}, {8}, {-1}});
        for (int row = 0; row < 4; row++) {
            assertEquals(row, ctl.scriptRow);
            assertNotNull(canvas.activeDialog());
            press(FIRE);
        }
        assertNull(canvas.activeDialog());
        assertEquals(9, GameCanvas.scriptVars[52]);
        assertFalse(ctl.scriptRunning);
    }

    /** Ops 52 and 32 step on, and op 9 with an unknown id steps on instead of restarting. */
    @Test
    public void scriptSlipsStepOn() {
        newGame();
        Actor ctl = runScript(new short[][]{{52, 50, 5, 5}, {32}, {9, 999}, {1, 51, 0, 0, 7, -1},
                {25, 6, 3, 1}, {8}, {-1}});
        assertEquals(5, GameCanvas.scriptVars[50]);
        assertEquals(7, GameCanvas.scriptVars[51]);
        assertFalse(ctl.scriptRunning);
    }
}
