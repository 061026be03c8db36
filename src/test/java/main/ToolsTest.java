package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.JButton;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import DrawSelection.DrawControl;
import ralvoVo.ConvertClu;

/**
 * The viewer's tools: find by drawing, transfer, movie, Flash and session (jobs 8 to 12).
 */
public class ToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void close() {
		Ui.closeAll();
	}

	static int indexOf(byte[] _data, byte[] _part, int _from) {
		outer: for (int i = _from; i <= _data.length - _part.length; i++) {
			for (int j = 0; j < _part.length; j++) {
				if (_data[i + j] != _part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	@Test
	public void movieHoldsTheHundredFramesInOrder() throws Exception {
		VideoFrame vf = ViewerTest.openViewer();
		Ui.clickLater("Export movie...");
		File mov = new File(tmp.getRoot(), "grid.mov");
		Ui.choose(mov);
		Ui.waitFor("the movie", () -> mov.length() > 0 && Ui.all(javax.swing.JFileChooser.class).isEmpty());
		Ui.onEdt(() -> {});
		byte[] movie = Files.readAllBytes(mov.toPath());
		assertTrue(new String(movie, "ISO-8859-1").contains("moov"));
		// the frames are stored one after another, 000.jpg first
		int pos = 0;
		for (int i = 0; i < 100; i++) {
			byte[] frame = Files.readAllBytes(new File(String.format("temp/%03d.jpg", i)).toPath());
			pos = indexOf(movie, frame, pos);
			assertTrue("frame " + i, pos >= 0);
		}
	}
}
