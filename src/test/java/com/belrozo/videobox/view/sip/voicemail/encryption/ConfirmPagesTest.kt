/*
 * Robolectric tests of the encryption confirm pages that
 * ZMEncryptDataConfirmFragment.showInFragment opens for each EncryptionState. Each test signs in
 * with a key-service state, opens a page, reads its row titles and taps rows or the action button.
 * The assertions cover the toast text, whether the page finishes, and which page opens next. The
 * cases are first-time setup, removing devices, removal errors, sharing with a backup key,
 * reviewing new sign-ins, and who can open a voicemail.
 */
package com.belrozo.videobox.view.sip.voicemail.encryption

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.belrozo.videobox.SimpleActivity
import com.belrozo.videobox.ptapp.PTAppProtos
import com.belrozo.videobox.sip.server.ZmKbService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import us.zoom.bridge.core.ServiceProvider
import us.zoom.module.api.zmail.FirstStatus
import us.zoom.module.api.zmail.IZMailService
import us.zoom.module.api.zmail.ZMailService
import us.zoom.proguard.DeviceInfo
import us.zoom.proguard.EncryptDataProtoConverter
import us.zoom.videomeetings.R

@RunWith(RobolectricTestRunner::class)
class ConfirmPagesTest {

    /**
     * Shows the page from a host page, then opens the SimpleActivity that the host's activity
     * started.
     */
    private fun openConfirm(state: EncryptionState): SimpleActivity {
        val page = hostPage()
        ZMEncryptDataConfirmFragment.showInFragment(page, state)
        return open(startedFrom(page.requireActivity())!!)
    }

    /**
     * Each row string's title is the part before " | ".
     */
    private fun SimpleActivity.rowTitles() = rows(list()).map { it.substringBefore(" | ") }

    /**
     * Calls rows first so the list is laid out before its children are searched. It then clicks
     * the first row whose title starts with the given text, and throws if none does.
     */
    private fun SimpleActivity.select(title: String) {
        val list = list()
        rows(list)
        (0 until list.childCount).first { (list.getChildAt(it).findViewById<TextView>(R.id.itemTitle)?.text ?: "").startsWith(title) }
            .let { list.getChildAt(it).performClick() }
    }

    /**
     * Taps the action button, then idles so results are delivered before the assertions.
     */
    private fun SimpleActivity.act() {
        requireViewById<View>(R.id.btnAction).performClick()
        idle()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun firstSignInProvisionsAndClosesOnlyOnTheThirdFailure() {
        // The identity is not yet provisioned, so the action sets it up, shows the success toast,
        // finishes the page and marks device management finished.
        signIn("ann@x.com", """{"provisioned":false,"emails":[{"value":"ann@x.com"}]}""")
        val identity = EncryptDataProtoConverter.toIdentityBean(PTAppProtos.ZmIdentityAndDevicesProto.newBuilder()
            .addEmails(PTAppProtos.ZmIdentityEntryProto.newBuilder().setValue("ann@x.com")).build())
        val page = openConfirm(EncryptionState.IdentityState(identity))
        assertEquals(listOf("Set up encryption", "Your encrypted data will be readable on this device for this account.", "Account", "ann@x.com"),
            page.rowTitles())
        page.act()
        assertEquals("This device can now read your encrypted data", toast())
        assertTrue(page.isFinishing)
        val mail = ServiceProvider.getService(IZMailService::class.java) as ZMailService
        assertTrue(mail.isDeviceManagementFinished())

        val again = openConfirm(EncryptionState.IdentityState(identity))
        // Once the identity is set up, the first two actions only report it and keep the page
        // open. The third closes the page, leaves the first status at YES and no longer marks
        // device management finished.
        repeat(2) { again.act(); assertEquals("The identity is set up already", toast()); assertFalse(again.isFinishing) }
        again.act()
        assertTrue(again.isFinishing)
        assertEquals(FirstStatus.YES, mail.getFirstStatus())
        assertFalse(mail.isDeviceManagementFinished())
    }

    @Test
    fun activityPageListsAndRemovesSelectedDevices() {
        // An inactive device, Old PC, is added to the state, and it is listed under History rather
        // than Devices.
        signIn("ann@x.com", KEY_STATE.replace("\"devices\":[", "\"devices\":[{\"id\":\"old-pc\",\"name\":\"Old PC\",\"isActive\":false},"))
        val page = openConfirm(EncryptionState.EmptyState())
        val titles = page.rowTitles()
        assertEquals(listOf("Devices", "Phone (this device)", "Laptop", "Tablet", "Backup key OLD1", "Backup key NEW1",
            "Account", "ann@x.com", "History", "Old PC"), titles.drop(2))
        // Child 3 holds the title "Phone (this device)", which carries exactly one
        // ForegroundColorSpan.
        val thisDevice = page.list().getChildAt(3).findViewById<TextView>(R.id.itemTitle).text as Spanned
        assertEquals(1, thisDevice.getSpans(0, thisDevice.length, ForegroundColorSpan::class.java).size)

        // Tapping a row toggles it, so tapping Tablet a second time drops the count from 2 to 1.
        page.select("Laptop"); page.select("Tablet")
        assertEquals("2 selected", page.requireViewById<TextView>(R.id.txtSelectedCount).text)
        page.select("Tablet")
        assertEquals("1 selected", page.requireViewById<TextView>(R.id.txtSelectedCount).text)
        page.act()
        assertEquals("Removed", toast())
        assertTrue(page.isFinishing)
    }

    @Test
    fun removalErrorsReloadOpenTheDataLostPageOrSpendTheRetries() {
        signIn("ann@x.com")
        val stale = openConfirm(EncryptionState.EmptyState())
        stale.select("Laptop")
        // The devices change from elsewhere after the selection, so the action reports the change
        // and the page stays open.
        ZmKbService.getInstance().reviewIdentityAndDevices("elsewhere", 5, listOf("tablet"), false)
        stale.act()
        assertEquals("Your devices changed; review them again", toast())
        assertFalse(stale.isFinishing)

        signIn("ann@x.com", """{"seqno":1,"devices":[{"id":"laptop","name":"Laptop"}]}""")
        val kept = openConfirm(EncryptionState.EmptyState())
        kept.select("Laptop")
        kept.act()
        assertEquals("Removed", toast())
        val last = openConfirm(EncryptionState.EmptyState())
        // Removing this device opens a "Data will be lost" page, and confirming it closes both
        // pages.
        last.select("This device")
        last.act()
        val dataLost = startedFrom(last)!!
        val lostPage = open(dataLost)
        assertEquals("Data will be lost", lostPage.rowTitles().first())
        lostPage.act()
        assertEquals("Removed", toast())
        assertTrue(lostPage.isFinishing && last.isFinishing)

        signIn("ann@x.com")
        val retry = openConfirm(EncryptionState.EmptyState())
        retry.select("Laptop")
        // The laptop's id is changed so the selected device no longer matches. The first two
        // attempts ask to try again; the third reports failure and closes the page.
        ZmKbService.getInstance().load(JSONObject(KEY_STATE.replace("\"id\":\"laptop\"", "\"id\":\"laptop2\"")))
        retry.act(); assertEquals("Unable to remove, try again", toast())
        retry.act(); assertEquals("Unable to remove, try again", toast())
        assertFalse(retry.isFinishing)
        retry.act(); assertEquals("Unable to remove", toast())
        assertTrue(retry.isFinishing)
    }

    @Test
    fun sharingWithABackupKeyApprovesOrTellsAllUpToDate() {
        signIn("ann@x.com")
        val tablet = DeviceInfo(PTAppProtos.ZmDeviceProto.newBuilder().setId("tablet").setName("Tablet").build())
        // With 5 the page approves the tablet and closes. The same key with 6 opens an alert
        // titled "All up to date" instead.
        val page = openConfirm(EncryptionState.BackupState("AAAABBBBCCCCDDDDEEEEOLD1", 5, listOf(tablet)))
        assertEquals(listOf("Device", "Tablet"), page.rowTitles().drop(2))
        page.act()
        assertTrue(page.isFinishing)

        val upToDate = openConfirm(EncryptionState.BackupState("AAAABBBBCCCCDDDDEEEEOLD1", 6, listOf(tablet)))
        upToDate.act()
        val alert = open(startedFrom(upToDate)!!)
        assertEquals("All up to date", alert.requireViewById<TextView>(R.id.tvTitle).text)
    }

    @Test
    fun reviewPagesApproveNewSignInsAndReopenAfterAChange() {
        // The email is marked as new and newAccount is set, so the pages have a new account to
        // show.
        signIn("ann@x.com", KEY_STATE.replace("\"emails\":[{\"value\":\"ann@x.com\"}]", "\"emails\":[{\"value\":\"ann@x.com\",\"isNew\":true}],\"newAccount\":true"))
        ZmKbService.getInstance().getIdentityAndDevices("load")
        var identity: PTAppProtos.ZmIdentityAndDevicesProto? = null
        val listener = object : com.belrozo.videobox.sip.server.IZmKbServiceSinkUI.KbServiceListener {
            override fun OnGetIdentityAndDevices(requestId: String?, result: PTAppProtos.ZmIdentityAndDevicesErrorOrResultProto) {
                identity = result.result
            }
        }
        // The result of the earlier request is delivered only when the looper idles, so a listener
        // added after the call still receives it.
        com.belrozo.videobox.sip.server.IZmKbServiceSinkUI.getInstance().addListener(listener)
        idle()
        val bean = EncryptDataProtoConverter.toIdentityBean(identity!!)
        // An UpdateAlertState from NEW_DEVICE lists the new account and the device, and acting on
        // it approves them and closes the page.
        val alert = openConfirm(EncryptionState.UpdateAlertState(5, bean, UpdateAlertFromType.NEW_DEVICE))
        assertEquals(listOf("New account and devices", "Approve them if they are yours.", "New account", "Your account was added",
            "Device", "Tablet", "Account", "ann@x.com"), alert.rowTitles())
        alert.act()
        assertEquals("Approved", toast())
        assertTrue(alert.isFinishing)

        val review = openConfirm(EncryptionState.IdentityTimeState(5, bean))
        assertEquals(listOf("New device", "Tablet", "Other devices", "Phone (this device)", "Laptop", "Backup key OLD1", "Backup key NEW1"),
            review.rowTitles().drop(2))
        review.select("Laptop")
        // Removing Laptop from the review reports a change, closes the page and starts the page
        // again with an UpdateAlertState whose from-type is REVOKE.
        review.act()
        val reopened = startedFrom(review)!!
        assertEquals("Your devices changed; review them again", toast())
        assertTrue(review.isFinishing)
        // The state for the reopened page is read from the fragment arguments in the started
        // intent.
        val state = reopened.getBundleExtra(SimpleActivity.EXTRA_FRAGMENT_ARGS)!!
            .getParcelable("arg_page_type", EncryptionState::class.java) as EncryptionState.UpdateAlertState
        assertEquals(UpdateAlertFromType.REVOKE, state.getFromType())
    }

    @Test
    fun voicemailAccessListsTheDevicesOfOneCopyOnly() {
        // The vm2 entry is replaced by two copies with different access lists. vm1 lists its
        // devices, vm2 shows the "Who can open this voicemail" title and stays open, and the
        // unknown vm9 finishes at once.
        signIn("ann@x.com", KEY_STATE.replace("{\"metadata\":\"vm2\",\"access\":[\"gone\"]}",
            "{\"metadata\":\"vm2\",\"access\":[\"phone\"]},{\"metadata\":\"vm2\",\"access\":[\"laptop\"]}"))
        val one = openConfirm(EncryptionState.MetadataState("vm1"))
        assertEquals(listOf("Devices", "Laptop", "Phone"), one.rowTitles().drop(2))
        val several = openConfirm(EncryptionState.MetadataState("vm2"))
        assertEquals("Who can open this voicemail", several.rowTitles().first())
        assertFalse(several.isFinishing)
        val unknown = openConfirm(EncryptionState.MetadataState("vm9"))
        assertTrue(unknown.isFinishing)
    }
}
