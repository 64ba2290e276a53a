import static org.junit.Assert.*;

import org.junit.Test;

public class WalkTest extends GameTest {

    @Test
    public void mapLoadsWithTheHero() {
        tick(3);
        assertEquals(0, GameCanvas.mapId);
        assertNotNull(Actor.player);
    }
}
