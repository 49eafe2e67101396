/*
 * Checks that a successful payment on the open page resumes play and keeps score rising. It stores
 * 100 in record 1 of the store "open", and a newly built GameCanvas still has open value 100.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class OpenPaidTest {

    @Test
    public void paidOpensTheGameForGood() throws Exception {
        Play.toMenu(-7);
        GameWorld world = Play.toOpenPage();

        // Set before the left soft key so that the payment made in state 36 succeeds.
        Billing.paid = true;
        Play.press(-6);
        Play.waitForState(3);
        Assert.assertFalse(world.paused);
        Assert.assertEquals(100, GameCanvas.openItem.value);
        RecordStore store = RecordStore.openRecordStore("open", false);
        Assert.assertEquals(100, store.getRecord(1)[0]);
        store.closeRecordStore();
        int score = world.score;
        Play.frames(40);
        Assert.assertTrue(world.score > score);
        Assert.assertEquals(3, GameMenu.state);

        new GameCanvas(Main.instance);
        Assert.assertEquals(100, GameCanvas.openItem.value);
    }
}
