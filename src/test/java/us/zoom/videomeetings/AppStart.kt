/*
 * Starts one screen of the app with native graphics, takes a picture of it and prints its text.
 * start picks the class from a system property or the launcher entry and makes an intent from it:
 * directly for an activity, through openedByItsShowCall for anything else. It then sets up that
 * activity and idles 1.5 s of looper time. Finally it draws the decor view to a PNG and walks both
 * views and Compose semantics through printTexts.
 */
package us.zoom.videomeetings

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.belrozo.videobox.SimpleActivity
import us.zoom.proguard.ZmBaseFragment
import us.zoom.uicommon.activity.ZMActivity

/**
 * The README's start command: runs the app in Robolectric, its host here. `-Dstart=CLASS` names an
 * activity, or a fragment that opens the way the app opens it (SimpleActivity); without it the
 * manifest's launcher starts. Writes target/start/NAME.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // orEmpty and ifEmpty treat an unset and an empty property the same, falling back to the
        // first launcher activity the package manager returns for this package.
        val name = System.getProperty("start").orEmpty().ifEmpty {
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            app.packageManager.queryIntentActivities(launcher, 0).firstOrNull()?.activityInfo?.name
                ?: error("the manifest names no launcher activity")
        }
        // An unknown name throws ClassNotFoundException and ends the run.
        val type = Class.forName(name)
        val intent = if (Activity::class.java.isAssignableFrom(type)) {
            Intent(app, type)
        } else {
            openedByItsShowCall(type)
        }
        // The class comes from the intent's component, not from type, because for a fragment the
        // intent names the activity that hosts it.
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        // Runs posted and delayed tasks due within 1.5 s so animations and loads settle before
        // drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val root = activity.window.decorView
        // At xhdpi, scale 2, the 360x640 dp qualifier gives a 720x1280 pixel bitmap; createBitmap
        // throws if either size is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Named by simple name and relative to the working directory, so two classes with the same
        // simple name write the same file.
        val out = File("target/start/${type.simpleName}.png")
        out.parentFile!!.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("started ${type.name}: ${out.path}")
        printTexts(root)
    }

    /**
     * Calls the fragment's own static show method (-Dstart.method, default show) from a page of a
     * host activity, as the app does (SimpleActivity.show for a page without one), and returns the
     * intent it started.
     */
    private fun openedByItsShowCall(type: Class<*>): Intent {
        val host = Robolectric.buildActivity(ZMActivity::class.java).setup().get()
        val page = ZmBaseFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val methodName = System.getProperty("start.method").orEmpty().ifEmpty { "show" }
        // Takes the first public method, inherited ones included, with the chosen name and exactly
        // one parameter; it is invoked with a null receiver, so it must be static.
        val show = type.methods.firstOrNull { it.name == methodName && it.parameterTypes.size == 1 }
        if (show == null) {
            SimpleActivity.show(page, type.name, null, 0)
        } else {
            // Passes the host activity if the parameter type accepts it, otherwise the page
            // fragment.
            show.invoke(null, if (show.parameterTypes[0].isInstance(host)) host else page)
        }
        return shadowOf(host).nextStartedActivity ?: error("$methodName opened nothing")
    }

    private fun printTexts(view: View) {
        // Skips invisible and gone subtrees completely, including any Compose content inside them.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("text: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
        // Compose host views are read through their semantics tree, breadth first over unmerged
        // nodes, so each text prints on its own line instead of merged into its parent.
        if (view is ViewRootForTest) {
            val pending = ArrayDeque(listOf(view.semanticsOwner.unmergedRootSemanticsNode))
            while (pending.isNotEmpty()) {
                val node = pending.removeFirst()
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("text: $it") }
                pending.addAll(node.children)
            }
        }
    }
}
