/*
 * Runs the app once, outside the other tests. Unless api.url already names a server, it starts
 * StubServer on a port the system picks, then starts MainActivity through StubTestBase.startMain.
 * It prints the action-bar title and each shown, non-empty text of the profile fragment, then
 * draws the window into a PNG.
 */
package com.dorvaza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvaza.swami.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stub.StubServer;

/**
 * The start, with Robolectric as the host (README: mvn test -Dtest=StartApp): starts the stub
 * server unless api.url is given, starts MainActivity, prints what the profile tab shows and saves
 * a picture of the screen as target/profile.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty("api.url") == null) {
            System.setProperty("api.url", new StubServer(0).url());
        }
        System.out.println("Backend: " + System.getProperty("api.url"));
        MainActivity activity = StubTestBase.startMain().get();

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        print(StubTestBase.profile(activity).requireView());

        // The decor view spans the whole window, so its size sets the bitmap's size; the NATIVE
        // graphics mode set on the class lets draw produce real pixels.
        View root = activity.getWindow().getDecorView();
        try (FileOutputStream out = new FileOutputStream("target/profile.png")) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("Screen saved as target/profile.png");
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            System.out.println("No picture: native graphics cannot draw here (" + e + ")");
        }
    }

    /**
     * Walks the tree depth first and prints leaf TextViews; isShown also needs every ancestor to
     * be visible, so rows hidden while logged out are skipped.
     */
    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
    }
}
