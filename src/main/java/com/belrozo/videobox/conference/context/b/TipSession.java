/*
 * A conference session, extending d, that handles a SHOW_MESSAGE_TIP inner message, a
 * CONF_CMD_STATUS_CHANGED UI command and one activity result. Its a(ZMActivity, type) and
 * e(ZMActivity) pass the same two static type sets to the UI-command and inner-message managers,
 * first to each manager's a and later to its b, so the two calls stay paired. An activity result
 * with request code 1011 and result -1 shows the TIP_VOTE_SUBMITTED tip and sends an
 * ANNOUNCE_TEXT_IN_UI message. Handled cases return true, and every other case is passed to the
 * superclass.
 */
package com.belrozo.videobox.conference.context.b;

import android.content.Intent;

import com.belrozo.videobox.confapp.TipMessageType;
import com.belrozo.videobox.conference.context.ZmContextGroupSessionType;
import com.belrozo.videobox.conference.model.a.a.a;
import com.belrozo.videobox.conference.model.c.f;
import com.belrozo.videobox.conference.model.c.g;
import com.belrozo.videobox.conference.model.message.ZmConfInnerMsgType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.conference.model.message.b;
import com.belrozo.videobox.conference.model.message.c;
import com.belrozo.videobox.view.aq;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

import us.zoom.androidlib.app.ZMActivity;
import us.zoom.androidlib.util.EventAction;
import us.zoom.androidlib.util.EventTaskManager;
import us.zoom.androidlib.util.IUIElement;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.videomeetings.R;

public final class TipSession extends d {
    private static final String TAG = "ZmTipSession";
    /**
     * Both sets are static, so all instances share them. Each holds one entry, added in the static
     * block below.
     */
    private static final HashSet<ZmConfInnerMsgType> innerMsgTypes = new HashSet<>();
    private static final HashSet<ZmConfUICmdType> uiCmdTypes;
    /**
     * Keyed by tip type. The constructor sets it to an empty map for each instance.
     */
    private HashMap<TipMessageType, aq> tipViews;

    static {
        // The set is assigned to the final field before it is filled, so the field and the local
        // refer to the same object.
        HashSet<ZmConfUICmdType> hashSet = new HashSet<>();
        uiCmdTypes = hashSet;
        innerMsgTypes.add(ZmConfInnerMsgType.SHOW_MESSAGE_TIP);
        hashSet.add(ZmConfUICmdType.CONF_CMD_STATUS_CHANGED);
    }

    public TipSession(g confContext, f confMessageHub) {
        super(confContext, confMessageHub);
        this.tipViews = new HashMap<>();
    }

    @Override
    public final void a(ZMActivity zMActivity, ZmContextGroupSessionType zmContextGroupSessionType) {
        // The superclass call runs first. Each requireNonNull then throws NullPointerException
        // with the given message if that manager field is null.
        super.a(zMActivity, zmContextGroupSessionType);
        Objects.requireNonNull(this.confUICmdManager, "addConfUICommands");
        this.confUICmdManager.a(this, uiCmdTypes);
        Objects.requireNonNull(this.confInnerMsgManager, "addConfInnerMsgTypes");
        this.confInnerMsgManager.a(this, innerMsgTypes);
    }

    @Override
    public final void e(ZMActivity zMActivity) {
        // Mirrors a: after the superclass call, the same static sets go to each manager's b.
        super.e(zMActivity);
        Objects.requireNonNull(this.confUICmdManager, "removeConfUICommands");
        this.confUICmdManager.b(this, uiCmdTypes);
        Objects.requireNonNull(this.confInnerMsgManager, "removeConfInnerMsgTypes");
        this.confInnerMsgManager.b(this, innerMsgTypes);
    }

    @Override
    public final boolean a(ZMActivity zMActivity, int requestCode, int resultCode, Intent intent) {
        // With no attached activity, nothing is handled and false is returned before the codes are
        // checked.
        if (this.mActivity == null) {
            return false;
        }
        // Only result -1 (Activity.RESULT_OK) together with request code 1011 is handled here. For
        // example, result 0 with request 1011 goes to the superclass.
        if (resultCode != -1 || requestCode != 1011) {
            return super.a(zMActivity, requestCode, resultCode, intent);
        }
        aq.a(this.mActivity, this.mActivity.getSupportFragmentManager(), TipMessageType.TIP_VOTE_SUBMITTED.name(), R.string.zm_polling_msg_vote_submited, R.drawable.zm_ic_tick);
        // After the tip is shown, an ANNOUNCE_TEXT_IN_UI message carrying R.id_2.btnPoll and the
        // same string resource is sent through d.a().
        com.belrozo.videobox.conference.context.d.a().a(zMActivity, new c(ZmConfInnerMsgType.ANNOUNCE_TEXT_IN_UI, new a(R.id_2.btnPoll, R.string.zm_polling_msg_vote_submited)));
        return true;
    }

    @Override
    public final <T> boolean handleInnerMsg(c<T> msg) {
        ZMLog.d(getClass().getName(), "handleInnerMsg cmd=%s mActivity=" + this.mActivity, msg.toString());
        if (msg.a() == ZmConfInnerMsgType.SHOW_MESSAGE_TIP) {
            // The answer only reports whether an activity is attached. No tip is shown here.
            return this.mActivity != null;
        }
        return super.handleInnerMsg(msg);
    }

    @Override
    public final <T> boolean handleUICommand(b<T> cmd) {
        ZMLog.d(getClass().getName(), "handleUICommand cmd=%s", cmd.toString());
        ZmConfUICmdType cmdType = cmd.a();
        T data = cmd.b();
        // Both the command type and the runtime class of the data must match. Other commands, or
        // data of another class, fall through to the superclass.
        if (cmdType == ZmConfUICmdType.CONF_CMD_STATUS_CHANGED && (data instanceof com.belrozo.videobox.conference.model.a.f)) {
            com.belrozo.videobox.conference.model.a.f statusEvent = (com.belrozo.videobox.conference.model.a.f) data;
            // Only status code 49 is handled here. Its b() value, cast to int, is passed on.
            if (statusEvent.a() == 49) {
                sinkLiveStreamStartTimeOut((int) statusEvent.b());
                return true;
            }
        }
        return super.handleUICommand(cmd);
    }

    private void sinkLiveStreamStartTimeOut(int timeOut) {
        ZMLog.i(TAG, "sinkLiveStreamStartTimeOut");
        ZMActivity zMActivity = this.mActivity;
        // With no activity, or further down with no event task manager, the method returns without
        // queuing anything.
        if (zMActivity == null) {
            return;
        }
        final EventTaskManager eventTaskManager = zMActivity.getEventTaskManager();
        if (eventTaskManager != null) {
            eventTaskManager.pushLater(new EventAction("sinkLiveStreamStartTimeOut") {
                @Override
                public void run(IUIElement uiElement) {
                }
            });
        }
    }
}
