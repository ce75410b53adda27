/*
 * Decodes a nine-patch PNG asset with native graphics and checks the bitmap size, the chunk's
 * stretch-region counts and the padding read from that chunk.
 */
package com.garlavo.jp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NinePatchUtilsTest {

	/** np.png: 10x10, stretching over x and y 3..6, its content padded to 2..7. */
	@Test
	public void loadsANinePatchAssetWithItsStretchRegionsAndPadding() throws Exception {
		Bitmap bitmap = NinePatchUtils.loadNinePatch(RuntimeEnvironment.getApplication(), "jp_test/np.png");
		// The 10-pixel file loses its one-pixel marker border on each side: 10 - 2 = 8.
		assertEquals(8, bitmap.getWidth());
		byte[] chunk = bitmap.getNinePatchChunk();
		assertTrue(NinePatch.isNinePatchChunk(chunk));
		// Chunk bytes 1 to 3 count x divs, y divs and colors: two divs bound one stretch range per
		// axis, and 3 by 3 regions give 9 colors.
		assertEquals(2, chunk[1]);
		assertEquals(2, chunk[2]);
		assertEquals(9, chunk[3]);
		Rect padding = new Rect();
		NinePatchUtils.getPadding(chunk, padding);
		// Padding 2..7 in file pixels is 1..6 in the 8-pixel bitmap, leaving 1 pixel on the left
		// and 8 - 1 - 6 = 1 on the right.
		assertEquals(new Rect(1, 1, 1, 1), padding);
	}
}
