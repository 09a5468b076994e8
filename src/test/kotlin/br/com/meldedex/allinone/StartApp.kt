/*
 * Starts the app as a launcher does, prints the name of the resulting activity and its visible
 * texts, and saves a PNG of its window. Native graphics mode makes Robolectric really draw the
 * views, so the picture shows the rendered screen.
 */
package br.com.meldedex.allinone

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The README's start: launches the app as a launcher does and shows the screen it reaches. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val screen = AppDriver().start()
        val root = screen.window.decorView
        println("Screen: ${screen.javaClass.simpleName}")
        println("Texts: " + texts(root).joinToString(" | "))
        // coerceAtLeast(1) keeps createBitmap from throwing when the root reports a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/start.png")
    }
}
