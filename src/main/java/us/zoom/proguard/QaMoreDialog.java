/*
 * Edits Q&A permissions: question submission, anonymous asking, viewing all or only answered
 * questions, commenting, upvoting and auto reply. It appears either as an alert dialog built in
 * onCreateDialog or as a page view from onCreateView. Both paths inflate the same layout and call
 * bindViews, which wires clicks and calls refreshState to copy the current flags from the default
 * conference instance into the views. Each click sends a numbered conference command and updates
 * its check only when handleConfCmd returns true. While the screen is resumed, a registered
 * QaUiCommandHandler refreshes it on some status commands and closes it when Q&A settings can no
 * longer be shown.
 */
package us.zoom.proguard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfInst;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfStatus;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import us.zoom.core.helper.ZMLog;
import us.zoom.feature.qa.ZmQAActivity;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

public class QaMoreDialog extends ZmBaseFragment implements View.OnClickListener {
	/**
	 * Filled once in the static initializer. The same set goes to register in onResume and to
	 * unregister in onPause, so the two calls match.
	 */
	private static final HashSet<ZmConfUICmdType> QA_CMD_TYPES = new HashSet<>();

	private View allowSubmitOption;
	private View autoReplyOption;
	private TextView autoReplyText;

	private TextView allowSubmitText, canCommentText;
	private TextView canUpVoteText;

	private CheckedTextView allowSubmitCheck;
	private TextView allowViewText;
	private View allowAskOption, canCommentOption, canUpVoteOption;
	private CheckedTextView allowAskCheck, canUpVoteCheck, canCommentCheck;
	private View allQuestionsLayout, answerOnlyLayout, viewDivider;

	private TextView allQuestionsText, answerOnlyText;
	private ImageView allQuestionsIcon, answerOnlyIcon;

	@Nullable
	private ImageButton backButton;
	/**
	 * Created on the first resume and then reused, only retargeted; it stays registered from
	 * onResume to onPause.
	 */
	@Nullable
	private QaUiCommandHandler uiCommandHandler;

	/**
	 * Marks the fragment cancelable; onCreateDialog also makes the built dialog cancelable and
	 * closable by touching outside it.
	 */
	public QaMoreDialog() {
		setCancelable(true);
	}

	private View createMoreView() {
		// Wraps the activity in the material dialog theme so the inflated content matches the
		// dialog's style.
		View view = View.inflate(
				new ContextThemeWrapper(getActivity(), R.style.ZMDialog_Material),
				R.layout.zm_dialog_qa_more, null);

		bindViews(view);
		return view;

	}

	/**
	 * Acts only while attendees see answered questions only; clicking the row that is already
	 * selected sends nothing. It sends command 142 and switches the views to all-questions mode
	 * only when the command is accepted.
	 */
	private void selectAllQuestions() {
		IDefaultConfInst confInstance = ConfSessionManager.getInstance().getDefaultConfInst();
		if (!confInstance.isAllowAttendeeViewAllQuestion()) {
			if (ConfSessionManager.getInstance().getConfCommandInst().handleConfCmd(142)) {
				updatePermissions(true);
			}
		}
	}

	/**
	 * Mirror of selectAllQuestions: acts only while all questions are visible, sends command 143,
	 * and on success hides the comment and upvote options.
	 */
	private void selectAnswerOnly() {
		IDefaultConfInst confInstance = ConfSessionManager.getInstance().getDefaultConfInst();
		if (confInstance.isAllowAttendeeViewAllQuestion()) {
			if (ConfSessionManager.getInstance().getConfCommandInst().handleConfCmd(143)) {
				updatePermissions(false);
			}
		}
	}

	/**
	 * Redraws the view-mode rows from the conference context and returns without touching anything
	 * when there is no context. When the mode may be changed, the rows are enabled at full
	 * opacity; otherwise they are disabled, with icons at 0.3 alpha and secondary text colour. The
	 * argument picks which row shows the selection icon, the other turning INVISIBLE but keeping
	 * its space. It also decides whether the divider and the comment and upvote options are shown.
	 */
	private void updatePermissions(boolean showAllQuestions) {
		IDefaultConfInst confInstance = ConfSessionManager.getInstance().getDefaultConfInst();
		IDefaultConfContext context = ConfSessionManager.getInstance().getDefaultConfContext();
		if (context == null) {
			return;
		}

		Resources res = this.getResources();

		if (context.isAllowAttendeeViewAllQuestionChangable()) {
			allQuestionsLayout.setEnabled(true);
			answerOnlyLayout.setEnabled(true);
			allQuestionsIcon.setAlpha(1f);
			answerOnlyIcon.setAlpha(1f);

			allQuestionsText.setTextColor(res.getColor(R.color.zm_v2_txt_primary));
			answerOnlyText.setTextColor(res.getColor(R.color.zm_v2_txt_primary));
		} else {
			allQuestionsLayout.setEnabled(false);
			answerOnlyLayout.setEnabled(false);
			allQuestionsIcon.setAlpha(0.3f);
			answerOnlyIcon.setAlpha(0.3f);

			allQuestionsText.setTextColor(res.getColor(R.color.zm_v2_txt_secondary));
			answerOnlyText.setTextColor(res.getColor(R.color.zm_v2_txt_secondary));
		}

		if (showAllQuestions) {
			allQuestionsIcon.setVisibility(View.VISIBLE);
			answerOnlyIcon.setVisibility(View.INVISIBLE);

			viewDivider.setVisibility(View.VISIBLE);
			canCommentOption.setVisibility(View.VISIBLE);
			canUpVoteOption.setVisibility(View.VISIBLE);

			// Check states come from the conference instance, while whether they can be changed
			// comes from the context's Changable flags.
			canUpVoteCheck.setChecked(confInstance.isAllowAttendeeUpvoteQuestion());
			canCommentCheck.setChecked(confInstance.isAllowAttendeeAnswerQuestion());

			if (context.isAllowAttendeeUpvoteQuestionChangable()) {
				canUpVoteOption.setEnabled(true);
				canUpVoteCheck.setEnabled(true);
				canUpVoteText.setTextColor(res.getColor(R.color.zm_v2_txt_primary));
			} else {
				canUpVoteOption.setEnabled(false);
				canUpVoteCheck.setEnabled(false);
				canUpVoteText.setTextColor(res.getColor(R.color.zm_v2_txt_secondary));
			}

			if (context.isAllowAttendeeAnswerQuestionChangable()) {
				canCommentOption.setEnabled(true);
				canCommentCheck.setEnabled(true);
				canCommentText.setTextColor(res.getColor(R.color.zm_v2_txt_primary));
			} else {
				canCommentOption.setEnabled(false);
				canCommentCheck.setEnabled(false);
				canCommentText.setTextColor(res.getColor(R.color.zm_v2_txt_secondary));
			}
		} else {
			answerOnlyIcon.setVisibility(View.VISIBLE);
			allQuestionsIcon.setVisibility(View.INVISIBLE);

			// In answer-only mode the comment and upvote options are GONE, so their checks are not
			// refreshed.
			viewDivider.setVisibility(View.GONE);
			canCommentOption.setVisibility(View.GONE);
			canUpVoteOption.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the dialog through a weak reference, so a pending callback does not keep a closed
	 * dialog alive; each callback returns false once the dialog is gone.
	 */
	private static class QaUiCommandHandler extends WeakUiCommandHandler<QaMoreDialog> {

		public QaUiCommandHandler(QaMoreDialog dialog) {
			super(dialog);
		}

		@Override
		public <T> boolean handleUICommand(ConfUiCommand<T> command) {
			ZMLog.d(getClass().getName(), "handleUICommand cmd=%s", command.toString());

			WeakReference<QaMoreDialog> dialogRef = this.mRef;
			if (dialogRef == null) {
				return false;
			}

			QaMoreDialog dialog = dialogRef.get();
			if (dialog == null) {
				return false;
			}

			ZmConfUICmdType cmd = command.getCmdInfo().getType();
			Object data = command.getData();

			// Only a conference command status change whose event command is 33, 34, 36, 37 or 38
			// triggers a refresh and counts as handled; everything else returns false.
			if (cmd == ZmConfUICmdType.CONF_CMD_STATUS_CHANGED) {
				if (data instanceof ConfStatusEvent) {
					ConfStatusEvent event = (ConfStatusEvent) data;
					int statusCmd = event.getCmd();
					if (statusCmd == 34 ||
							statusCmd == 33 ||
							statusCmd == 36 ||
							statusCmd == 37 ||
							statusCmd == 38) {
						dialog.refreshState();
						return true;
					}
				}
			}

			return false;
		}

		@Override
		public boolean onUserStatusChanged(int status, int cmd, long userId,
										   int userAction) {
			ZMLog.d(getClass().getName(), "onUserStatusChanged cmd=%d userId=%d userAction=%d", cmd, userId,
					userAction);
			// User status commands 1, 50 and 51 let the dialog close itself if Q&A settings may no
			// longer be shown. They count as handled even when the dialog stays open.
			switch (cmd) {
			case 1:
			case 50:
			case 51:
				QaMoreDialog dialog;
				WeakReference<QaMoreDialog> dialogRef = this.mRef;
				if (dialogRef == null) {
					return false;
				}

				dialog = dialogRef.get();
				if (dialog == null) {
					return false;
				}

				dialog.dismissIfNotAllowed();

				return true;
			default:
				return false;
			}
		}
	};

	/**
	 * The anonymous-ask option follows the submit permission and is visible only while submission
	 * is allowed.
	 */
	private void setAskQaOptionVisible(boolean visible) {
		if (allowAskOption != null)
			allowAskOption.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void openAutoReply() {
		FragmentActivity activity = getActivity();
		// Auto reply opens only from a ZMActivity host; any other host ignores the click.
		if (activity instanceof ZMActivity) {
			QaDialogNavigator.showAutoReply((ZMActivity)activity);
		}
	}

	private void closeDialog() {
		finishFragment(true);
	}

	static {
		QA_CMD_TYPES.add(ZmConfUICmdType.USER_EVENTS);
		QA_CMD_TYPES.add(ZmConfUICmdType.USER_STATUS_CHANGED);
		QA_CMD_TYPES.add(ZmConfUICmdType.USERS_STATUS_CHANGED);
		QA_CMD_TYPES.add(ZmConfUICmdType.CONF_CMD_STATUS_CHANGED);
	};

	/**
	 * Reads the current permission from the conference instance, not from the check, and sends 139
	 * when submission is allowed or 138 when it is not. For example, allowed (true) sends 139, and
	 * on success the check clears and the anonymous-ask option hides. A rejected command leaves
	 * the views unchanged.
	 */
	private void toggleSubmitQuestion() {
		IDefaultConfInst confInstance = ConfSessionManager.getInstance().getDefaultConfInst();
		boolean isChecked = confInstance.isAllowAttendeeSubmitQuestion();
		if (ConfSessionManager.getInstance().getConfCommandInst().handleConfCmd(
				isChecked ? 139 : 138)) {
			allowSubmitCheck.setChecked(!isChecked);

			setAskQaOptionVisible(!isChecked);
		}
	}

	/**
	 * Same pattern for anonymous questions: sends 141 when currently allowed and 140 when not; the
	 * check flips only on success.
	 */
	private void toggleAskAnonymously() {
		IDefaultConfInst confInstance = ConfSessionManager.getInstance().getDefaultConfInst();
		boolean isChecked = confInstance.isAllowAskQuestionAnonymously();
		if (ConfSessionManager.getInstance().getConfCommandInst().handleConfCmd(
				isChecked ? 141 : 140)) {
			allowAskCheck.setChecked(!isChecked);
		}
	}

	/**
	 * Comment permission toggle: sends 147 when currently allowed and 146 when not; the check
	 * flips only on success.
	 */
	private void toggleCanComment() {
		IDefaultConfInst confInstance = ConfSessionManager.getInstance().getDefaultConfInst();
		boolean isChecked = confInstance.isAllowAttendeeAnswerQuestion();
		if (ConfSessionManager.getInstance().getConfCommandInst().handleConfCmd(
				isChecked ? 147 : 146)) {
			canCommentCheck.setChecked(!isChecked);
		}
	}

	/**
	 * Upvote permission toggle: sends 145 when currently allowed and 144 when not; the check flips
	 * only on success.
	 */
	private void toggleCanUpVote() {
		IDefaultConfInst confInstance = ConfSessionManager.getInstance().getDefaultConfInst();
		boolean isChecked = confInstance.isAllowAttendeeUpvoteQuestion();
		if (ConfSessionManager.getInstance().getConfCommandInst().handleConfCmd(
				isChecked ? 145 : 144)) {
			canUpVoteCheck.setChecked(!isChecked);
		}
	}

	/**
	 * Called from the user-status handler; closes the screen once canShowQaSettings returns false.
	 */
	private void dismissIfNotAllowed() {
		if (!ConfFeatureSupport.canShowQaSettings()) {
			finishFragment(true);
		}
	}

	/**
	 * Copies every permission from conference state into the views in this order: the submit check
	 * and anonymous-ask visibility, the anonymous check, the view mode with its dependent options,
	 * then auto reply. It runs on bind, on resume, on matching status commands and from
	 * refreshIfAdded.
	 */
	private void refreshState() {
		if (allowSubmitText != null) {
			allowSubmitText.setText(R.string.zm_qa_msg_allow_submit_question_435687);
		}

		IDefaultConfInst confInstance = ConfSessionManager.getInstance().getDefaultConfInst();
		boolean isAllowSubmitQuestion = confInstance.isAllowAttendeeSubmitQuestion();

		if (allowSubmitCheck != null) {
			allowSubmitCheck.setChecked(isAllowSubmitQuestion);
		}
		setAskQaOptionVisible(isAllowSubmitQuestion);

		if (allowAskCheck != null) {
			allowAskCheck.setChecked(confInstance.isAllowAskQuestionAnonymously());
		}

		updatePermissions(confInstance.isAllowAttendeeViewAllQuestion());

		refreshAutoReplyStatus();
	}

	/**
	 * The auto reply row shows only when the feature is on and allowed. Its on or off label is set
	 * only when a conference status exists; otherwise the previous label stays.
	 */
	private void refreshAutoReplyStatus() {
		if (autoReplyOption == null || autoReplyText == null) {
			return;
		}

		if (ConfFeatureSupport.isAutoReplyFeatureOn() && ConfFeatureSupport.isAutoReplyAllowed()) {
			autoReplyOption.setVisibility(View.VISIBLE);
			IDefaultConfStatus confStatus = ConfSessionManager.getInstance().getDefaultConfStatus();
			if (confStatus != null) {
				if (confStatus.getSimuliveWebinarAutoReplyStatus().getEnable()) {
					autoReplyText.setText(R.string.zm_switch_on_186458);
				} else {
					autoReplyText.setText(R.string.zm_switch_off_186458);
				}
			}
		} else {
			autoReplyOption.setVisibility(View.GONE);
		}
	}

	/**
	 * Several lookups here are used without null checks, so the layout must contain these ids.
	 * Ending with refreshState makes a freshly bound view show the current state.
	 */
	private void bindViews(@NonNull View v) {
		allowSubmitOption = v.findViewById(R.id.optionAllowSubmitQA);
		allowSubmitText = v.findViewById(R.id.txtAllowSubmitQA);
		allowSubmitCheck = v.findViewById(R.id.chkAllowSubmitQA);
		allowSubmitOption.setOnClickListener(this);

		allowAskOption = v.findViewById(R.id.optionChkAllowAskQA);
		canCommentOption = v.findViewById(R.id.optionChkCanComment);
		canUpVoteOption = v.findViewById(R.id.optionChkCanUpVote);
		allowAskOption.setOnClickListener(this);
		canCommentOption.setOnClickListener(this);
		canUpVoteOption.setOnClickListener(this);

		autoReplyOption = v.findViewById(R.id.optionAutoReply);
		autoReplyOption.setOnClickListener(this);
		autoReplyText = v.findViewById(R.id.txtAutoReply);

		allowAskCheck = v.findViewById(R.id.chkAllowAskQA);
		canUpVoteCheck = v.findViewById(R.id.chkCanUpVote);
		canCommentCheck = v.findViewById(R.id.chkCanComment);
		canCommentText = v.findViewById(R.id.txtCanComment);
		canUpVoteText = v.findViewById(R.id.txtCanUpVote);

		allQuestionsLayout = v.findViewById(R.id.llAllQuestions);
		answerOnlyLayout = v.findViewById(R.id.llAnswerQaOnly);
		allQuestionsIcon = v.findViewById(R.id.imgSelectedAllQuestions);
		answerOnlyIcon = v.findViewById(R.id.imgSelectedAnswerQaOnly);
		allQuestionsText = v.findViewById(R.id.txtAllQuestions);
		answerOnlyText = v.findViewById(R.id.txtAnswerQaOnly);
		viewDivider = v.findViewById(R.id.viewDivider);
		allQuestionsLayout.setOnClickListener(this);
		answerOnlyLayout.setOnClickListener(this);

		refreshState();
	}

	@Override
	public void onClick(View v) {
		// btnBack is wired only in onCreateView, so that branch can fire only for the page view,
		// not the alert dialog.
		int id = v.getId();
		if (id == R.id.optionAllowSubmitQA) {
			toggleSubmitQuestion();
		} else if (id == R.id.optionChkAllowAskQA) {
			toggleAskAnonymously();
		} else if (id == R.id.optionChkCanComment) {
			toggleCanComment();
		} else if (id == R.id.optionChkCanUpVote) {
			toggleCanUpVote();
		} else if (id == R.id.llAnswerQaOnly) {
			selectAnswerOnly();
		} else if (id == R.id.llAllQuestions) {
			selectAllQuestions();
		} else if (id == R.id.optionAutoReply) {
			openAutoReply();
		} else if (id == R.id.btnBack) {
			closeDialog();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Dialog mode: the content comes from createMoreView, and cancelling or touching outside
		// closes the dialog.
		Dialog dialog = new ZmAlertDialog.DialogBuilder(getActivity())
				.setCancelable(true)
				.setTheme(R.style.ZMDialog_Material).setView(createMoreView())
				.setNegativeButton(R.string.zm_btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
					}
				})
				.create();

		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
							@Nullable ViewGroup container,
							@Nullable Bundle savedInstanceState) {
		// Page mode: inflates into the container without attaching. The back button is looked up
		// only here and must exist in the layout.
		View view = inflater.inflate(R.layout.zm_dialog_qa_more, container, false);
		allowViewText = view.findViewById(R.id.txtAllowView);
		backButton = view.findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		bindViews(view);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters with the same session type and command set used in onResume, so no status
		// callbacks arrive while paused.
		if (uiCommandHandler != null) {
			ConfUiSessionRegistry.unregister(this, ZmUISessionType.Dialog, this.uiCommandHandler, QA_CMD_TYPES);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reuses the existing handler and points it back at this instance, so onPause unregisters
		// the same object that was registered.
		if (uiCommandHandler == null) {
			uiCommandHandler = new QaUiCommandHandler(this);
		} else {
			uiCommandHandler.setTarget(this);
		}
		ConfUiSessionRegistry.register(this, ZmUISessionType.Dialog, this.uiCommandHandler, QA_CMD_TYPES);

		// Refreshes on every resume, so changes made while paused, when no callbacks arrived, are
		// shown.
		refreshState();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Finds the dialog by its class-name tag; a null manager or a missing fragment does nothing.
	 */
	public static void dismissDialog(@Nullable FragmentManager manager) {
		if (manager == null) {
			return;
		}
		QaMoreDialog dialog = (QaMoreDialog) manager.findFragmentByTag(QaMoreDialog.class.getName());
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Opens this screen by class name inside ZmQAActivity in page mode.
	 */
	public static void show(ZMActivity activity) {
		ZmQAActivity.show(activity, QaMoreDialog.class.getName(), ZmQAActivity.MODE_PAGE);
	}
	
	/**
	 * Refreshes only when the activity is non-null and active and a fragment with the class-name
	 * tag is found and added; otherwise it returns quietly.
	 */
	public static void refreshIfAdded(ZMActivity activity) {
		if (activity == null) {
			return;
		}
		if (!activity.isActive())
			return;

		QaMoreDialog dialog = (QaMoreDialog) activity.getSupportFragmentManager().findFragmentByTag(QaMoreDialog.class.getName());
		if (dialog == null || !dialog.isAdded())
			return;

		dialog.refreshState();
	}
}
