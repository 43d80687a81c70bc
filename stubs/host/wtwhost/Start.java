// Stand-in for the device's launcher: starts the app on the Robolectric device (Dispositivo) as a
// user's tap on its icon would, then takes the steps in -Dtoques (comma separated: an id taps that
// view, id=text types the text into that field), writing a screenshot after each and printing its
// path. -Dgps=lat,lon has the GPS report that fix first. The server replacement must be running (stubs/start.sh starts it first).
package wtwhost;

import android.widget.TextView;

import com.alsavel.wtw.R;
import com.alsavel.wtwdeveloper.LoginActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {

	@Test
	public void start() throws Exception {
		Dispositivo d = new Dispositivo();
		// The app is started directly by its class, not with the main and launcher intent that a
		// home screen sends.
		d.arranca(LoginActivity.class);
		String[] gps = System.getProperty("gps", "").split(",");
		if (gps.length == 2)
			d.gps(Double.parseDouble(gps[0]), Double.parseDouble(gps[1]));
		d.espera(() -> false, 3000);
		File f = d.pantalla("pantalla-0");
		System.out.println("Screenshot: " + f);
		String[] toques = System.getProperty("toques", "").split(",");
		for (int i = 0; i < toques.length; i++) {
			if (toques[i].isEmpty())
				continue;
			String[] partes = toques[i].split("=", 2);
			int id = R.id.class.getField(partes[0]).getInt(null);
			if (partes.length == 2)
				((TextView) d.vista(id)).setText(partes[1]);
			else
				d.toca(id);
			d.espera(() -> false, 3000);
			f = d.pantalla("pantalla-" + (i + 1));
			System.out.println("Screenshot after " + toques[i] + ": " + f + " (" + d.actual().getClass().getSimpleName() + ")");
		}
	}
}
