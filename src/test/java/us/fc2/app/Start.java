package us.fc2.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The start command (see README): runs MainActivity as its host does, with the server stand-in,
 * prints the texts on the screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.grid_apps);
        Screen.waitFor(() -> grid.getChildCount() > 0);
        Thread.sleep(500);
        Screen.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        for (String text : Screen.texts(root)) {
            System.out.println("SCREEN: " + text);
        }
        // The bitmap takes the decor view's laid-out size; the qualifiers above give a 360x640 dp
        // screen at xhdpi, which scales by 2 to 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN: picture written to target/start.png");
    }
}
