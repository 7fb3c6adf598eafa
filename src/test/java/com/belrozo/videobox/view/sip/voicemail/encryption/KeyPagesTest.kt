/*
 * Tests of the backup-key pages: generating a key, typing one in, the alerts and confirm page they
 * lead to, closing them by global event, and parceling each EncryptionState. Each test signs in
 * with a key state, starts a page from a host fragment, then opens the intent that page launched,
 * so the flow can be followed from one page to the next. Pages finish themselves when they hand
 * over, which the tests check through isFinishing. The parcel test writes each state and reads it
 * back to compare its fields.
 */
package com.belrozo.videobox.view.sip.voicemail.encryption

import android.content.ClipboardManager
import android.os.Parcel
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.belrozo.videobox.ptapp.PTAppProtos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import us.zoom.proguard.BackupKeyManager
import us.zoom.proguard.DeviceInfo
import us.zoom.proguard.EncryptDataProtoConverter
import us.zoom.videomeetings.R

@RunWith(RobolectricTestRunner::class)
class KeyPagesTest {

    private fun openGenerateKey(): com.belrozo.videobox.SimpleActivity {
        val page = hostPage()
        // The request id given here decides which generateBackupKey result the page shows.
        PbxEncryptVoicemailGenerateKeyFragment.showInActivity(page, "req-1")
        return open(startedFrom(page.requireActivity())!!)
    }

    @Test
    fun generatingAKeyShowsItCopiesItAndGoesOnToTheConfirmPage() {
        signIn("ann@x.com")
        val activity = openGenerateKey()
        // Until a key arrives, the spinner is visible and Next cannot be pressed.
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.ivKeyLoading).visibility)
        assertFalse(activity.requireViewById<Button>(R.id.btnNext).isEnabled)

        // A result for another request id comes first; the key checks below run after the page's
        // own id.
        BackupKeyManager.generateBackupKey("req-other")
        BackupKeyManager.generateBackupKey("req-1")
        idle()
        val key = activity.requireViewById<TextView>(R.id.tvBackupKey).text.toString()
        // The key is six groups of four letters from A-Z or digits 2-9, joined by hyphens; the key
        // itself is the failure message.
        assertTrue(key, Regex("([A-Z2-9]{4}-){5}[A-Z2-9]{4}").matches(key))
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.ivKeyLoading).visibility)

        activity.requireViewById<View>(R.id.btnCopyKey).performClick()
        assertEquals(key, activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        activity.requireViewById<View>(R.id.btnNext).performClick()
        val confirm = startedFrom(activity)!!
        assertEquals(ZMEncryptDataConfirmFragment::class.java.name, confirm.page())
        // Handing over to the confirm page finishes this page.
        assertTrue(activity.isFinishing)
        val rows = rows(open(confirm).list())
        // The new key's row is last and starts with its last four characters, so a key ending
        // "7KQ2" reads "Backup key 7KQ2".
        assertEquals("Backup key " + key.takeLast(4), rows.last().substringBefore(" | "))
    }

    @Test
    fun aFailedGenerationShowsTheAlert() {
        // An unprovisioned state makes generation fail, which leads to the alert page instead of a
        // key.
        signIn("ann@x.com", """{"provisioned":false}""")
        val activity = openGenerateKey()
        BackupKeyManager.generateBackupKey("req-1")
        idle()
        val alert = startedFrom(activity)!!
        assertEquals(EncryptDataAlertFragment::class.java.name, alert.page())
        assertTrue(activity.isFinishing)
        val alertActivity = open(alert)
        assertEquals("Unable to create a backup key", alertActivity.requireViewById<TextView>(R.id.tvTitle).text)
        assertEquals("Try again later.", alertActivity.requireViewById<TextView>(R.id.tvPrompt).text)
        // Okay closes the alert page.
        alertActivity.requireViewById<View>(R.id.btnOkay).performClick()
        assertTrue(alertActivity.isFinishing)
    }

    private fun openKeyInput(): com.belrozo.videobox.SimpleActivity {
        val page = hostPage()
        VoicemailKeyInputFragment.startInSimpleActivity(page)
        return open(startedFrom(page.requireActivity())!!)
    }

    private fun typeKey(activity: com.belrozo.videobox.SimpleActivity, key: String) {
        activity.requireViewById<BackupKeyEditText>(R.id.etBackupKey).setText(key)
    }

    @Test
    fun keyEntryListsOlderKeysAndChecksTheKey() {
        signIn("ann@x.com")
        val activity = openKeyInput()
        // Of the two keys in KEY_STATE, only OLD1 gets a row with its name; the first row reads
        // just "Backup key".
        assertEquals(listOf("Backup key", "Backup key OLD1"), rows(activity.list()).map { it.substringBefore(" | ") })
        val next = activity.requireViewById<Button>(R.id.btnNext)
        // Three groups are too short, so Next stays disabled.
        typeKey(activity, "AAAA-BBBB-CCCC")
        assertFalse(next.isEnabled)

        // A complete key in the right shape enables Next even when it is wrong; it is only checked
        // after the press.
        typeKey(activity, "AAAA-BBBB-CCCC-DDDD-EEEE-WRNG")
        assertTrue(next.isEnabled)
        next.performClick()
        // The field is locked while the key is checked, then unlocked with a toast once it is
        // found wrong, and the page stays open.
        assertFalse(activity.requireViewById<View>(R.id.etBackupKey).isEnabled)
        idle()
        assertEquals("The backup key is incorrect", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.requireViewById<View>(R.id.etBackupKey).isEnabled)
        assertFalse(activity.isFinishing)

        // The older key is accepted in lowercase without hyphens, and leads to the confirm page.
        typeKey(activity, "aaaabbbbccccddddeeeeold1")
        next.performClick()
        idle()
        val confirm = startedFrom(activity)!!
        assertEquals(ZMEncryptDataConfirmFragment::class.java.name, confirm.page())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRightKeyWithNothingToReviewShowsAllUpToDate() {
        // With no device marked new, the correct key leads to the "All up to date" alert.
        signIn("ann@x.com", KEY_STATE.replace("\"isNew\":true", "\"isNew\":false"))
        val activity = openKeyInput()
        typeKey(activity, "AAAA-BBBB-CCCC-DDDD-EEEE-NEW1")
        activity.requireViewById<View>(R.id.btnNext).performClick()
        idle()
        val alert = open(startedFrom(activity)!!)
        assertEquals("All up to date", alert.requireViewById<TextView>(R.id.tvTitle).text)
    }

    @Test
    fun signedOutNoPageOpensAndFinishAllClosesEachPage() {
        signIn(null)
        val page = hostPage()
        PbxEncryptVoicemailGenerateKeyFragment.showInActivity(page, "req")
        VoicemailKeyInputFragment.startInSimpleActivity(page)
        EncryptDataAlertFragment.show(page, "t", "p")
        ZMEncryptDataConfirmFragment.showInFragment(page, EncryptionState.EmptyState())
        // Signed out, none of the four show methods starts an activity.
        assertNull(startedFrom(page.requireActivity()))

        signIn("ann@x.com")
        val generate = openGenerateKey()
        val input = openKeyInput()
        val alertPage = hostPage()
        EncryptDataAlertFragment.show(alertPage, "t", "p")
        val alert = open(startedFrom(alertPage.requireActivity())!!)
        // FINISH_REVIEW leaves these three pages open; only FINISH_ALL finishes each of them.
        ZMEncryptDataGlobalHandler.sendFinishEvent(GlobalFinishEventType.FINISH_REVIEW)
        assertFalse(generate.isFinishing || input.isFinishing || alert.isFinishing)
        ZMEncryptDataGlobalHandler.sendFinishEvent(GlobalFinishEventType.FINISH_ALL)
        assertTrue(generate.isFinishing && input.isFinishing && alert.isFinishing)
    }

    @Test
    fun everyEncryptionStateSurvivesAParcel() {
        val device = DeviceInfo(PTAppProtos.ZmDeviceProto.newBuilder().setId("d1").setName("Phone").setAddedTime(7).build())
        val identity = EncryptDataProtoConverter.toIdentityBean(PTAppProtos.ZmIdentityAndDevicesProto.newBuilder()
            .setSeqno(3).addDevices(PTAppProtos.ZmDeviceProto.newBuilder().setId("d2")).setDescription("desc").build())
        // One state of each kind; BackupState holds the same device twice so the duplicate must
        // survive the round trip.
        val states = listOf(
            EncryptionState.IdentityState(identity), EncryptionState.MetadataState("vm1"),
            EncryptionState.BackupState("KEY", 9, listOf(device, device)), EncryptionState.IdentityTimeState(4, identity),
            EncryptionState.RevokeState(listOf("a", "b"), 5, DataLostFromType.REVIEW),
            EncryptionState.UpdateAlertState(6, identity, UpdateAlertFromType.REVOKE), EncryptionState.InfoState(device),
            EncryptionState.EmptyState(), EncryptionState.NoneState,
        )
        for (state in states) {
            val parcel = Parcel.obtain()
            parcel.writeParcelable(state, 0)
            // The read must start from the beginning, where writeParcelable put the data.
            parcel.setDataPosition(0)
            val back = parcel.readParcelable(javaClass.classLoader, EncryptionState::class.java)!!
            assertEquals(state.javaClass, back.javaClass)
            // NoneState must come back as the same object, not a copy; EmptyState is checked only
            // by class and flag.
            assertEquals(state.getFlag(), back.getFlag())
            when (back) {
                is EncryptionState.IdentityState -> assertEquals("d2", back.getIdentityBean().devices!!.single().id)
                is EncryptionState.MetadataState -> assertEquals("vm1", back.getMetadata())
                is EncryptionState.BackupState -> assertEquals(listOf("KEY", 9L, listOf("d1", "d1")),
                    listOf(back.getBackupKey(), back.getTimestamp(), back.getDevices().map { it.id }))
                is EncryptionState.IdentityTimeState -> assertEquals(4L to "desc", back.getTimestamp() to back.getIdentityBean().description)
                is EncryptionState.RevokeState -> assertEquals(Triple(listOf("a", "b"), 5L, DataLostFromType.REVIEW),
                    Triple(back.getToRevoke(), back.getTimestamp(), back.getFromType()))
                is EncryptionState.UpdateAlertState -> assertEquals(Triple(6L, 3L, UpdateAlertFromType.REVOKE),
                    Triple(back.getTimestamp(), back.getIdentityBean().seqno, back.getFromType()))
                is EncryptionState.InfoState -> assertEquals("Phone" to 7L, back.getInfo().name to back.getInfo().addedTime)
                is EncryptionState.NoneState -> assertTrue(back === EncryptionState.NoneState)
                else -> {}
            }
            // Returns the parcel to the pool before the next state is written.
            parcel.recycle()
        }
    }
}
