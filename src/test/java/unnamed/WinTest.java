package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class WinTest {
	@Test
	public void lastEnemyDeathOpensAfterLevelChapter() {
		boot();
		GameLevel level = playMap0();
		killAllEnemiesBut(entityAt(8, 5));
		tap(FIRE);
		waitFor("the after-level chapter", () -> level.mode == 2);
		assertEquals(1, level.chapter);
		assertEquals(0, level.lineIndex);
	}
}
