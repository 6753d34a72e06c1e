/*
 * Robolectric tests of BaseActivity and BaseFragment helpers through bare subclasses, with Page
 * wrapping the fragment's helpers in public calls. One test stacks, shows, hides and replaces
 * fragments, goes back, toasts and finishes; the other checks GsonObject's parsing.
 */
package kr.co.tf.starwars

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import kr.co.tf.starwars.response.Response_Link
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    class Screen : BaseActivity()

    class Page : BaseFragment() {
        fun open(next: Fragment) = replace(android.R.id.content, next, "next", true)
        fun goBack() = back()
        fun say(text: String) = showToast(text)
        fun close() = finish()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun fragmentHelpersShowHideReplaceAndGoBack() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        val fm = screen.supportFragmentManager
        val first = Page()
        val second = Page()
        screen.FragmentAdd(android.R.id.content, first, arrayListOf(), false, false)
        screen.FragmentAdd(android.R.id.content, second, arrayListOf(first), false, false)
        // Idling the main looper runs any pending transaction before the checks.
        idle()
        assertTrue(first.isHidden)
        assertFalse(second.isHidden)
        // first is named in the list yet shown again, while second is hidden.
        screen.FragmentAdd(android.R.id.content, first, arrayListOf(first, second), true, false)
        idle()
        assertFalse(first.isHidden)
        assertTrue(second.isHidden)

        val third = Page()
        first.open(third)
        idle()
        assertSame(third, fm.findFragmentByTag("next"))
        // After back the next tag is gone, so the replace open made is undone.
        third.goBack()
        idle()
        assertNull(fm.findFragmentByTag("next"))
        screen.FragmentReplace(android.R.id.content, third, "only", false)
        idle()
        assertEquals(listOf(third), fm.fragments)

        // ShadowToast reports the text of the newest toast, here shown unchanged.
        third.say("저장했습니다")
        assertEquals("저장했습니다", ShadowToast.getTextOfLatestToast())
        third.close()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun gsonObjectParsesOrGivesNull() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        // JSON of Response_Link's shape parses into one, with status taken as sent.
        assertEquals("SUCESS", (screen.GsonObject("""{"status":"SUCESS","list":[{"url":"u","image":"i"}]}""", Response_Link::class.java) as Response_Link).status)
        // Text that is not JSON and null input both give null instead of throwing.
        assertNull(screen.GsonObject("<html>", Response_Link::class.java))
        assertNull(screen.GsonObject(null, Response_Link::class.java))
    }
}
