// The start command (run harness, test code): launches the app in Robolectric with the host stand-ins, lets it load,
// prints what the screen shows and writes a PNG of it. Not a test (its name escapes surefire's *Test pattern, so
// `mvn test` skips it); run it with
//   mvn -q test -Dtest=Start [-Dstart.contacts=stubs/test/contacts-example.txt] [-Dstart.friends=<friends file>]
//       [-Dstart.permission=false] [-Dstart.png=target/start.png]
// start.contacts: seed of the contacts provider stand-in (ContactsSeed format; "none": no contacts);
// start.friends: friends file of the Facebook server stand-in (FacebookServerStandIn format; default: not started);
// start.permission=false: start without READ/WRITE_CONTACTS (the app opens its setup);
// start.png: where the PNG of the window goes (default target/start.png); when a dialog is shown over it, a second
// PNG with the dialogs goes beside it (target/start-dialogs.png).
package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String contacts = System.getProperty("start.contacts", "stubs/test/contacts-example.txt");
        String friends = System.getProperty("start.friends", "");
        boolean permission = !"false".equals(System.getProperty("start.permission", "true"));
        File png = new File(System.getProperty("start.png", "target/start.png"));

        try (AppRun run = AppRun.with("none".equals(contacts) || contacts.isEmpty() ? null : new File(contacts))
                .friends(friends.isEmpty() ? null : new File(friends))
                .permission(permission)
                .start()) {
            System.out.println("=== screen: " + run.activity().getClass().getSimpleName() + " ===");
            System.out.print(run.screen());
            System.out.println("=== PNG of the window: " + run.png(png).getAbsolutePath() + " ===");
            if (run.dialogShown()) {
                String base = png.getPath().endsWith(".png") ? png.getPath().substring(0, png.getPath().length() - 4) : png.getPath();
                File withDialogs = new File(base + "-dialogs.png");
                System.out.println("=== PNG with the dialogs: " + run.png(withDialogs, true).getAbsolutePath() + " ===");
            }
        }
    }
}
