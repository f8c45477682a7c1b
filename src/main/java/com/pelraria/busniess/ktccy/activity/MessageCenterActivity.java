/*
 * Shows the message list from the shared MessageManager and lets the user open, accept or delete
 * messages. onCreate binds the views and adapter first, then subscribes to the manager's messages
 * and triggers a load. Each emitted list replaces the messages field and is passed to the adapter,
 * so position-based clicks index into the list last received. An edit toggle reveals a bottom bar
 * where per-item checks and a select-all control set the selected flag on the beans themselves,
 * and the delete button sends whichever beans are flagged. Invite messages open a reusable accept
 * dialog, and location messages open TraceActivity for VIP users only.
 */
package com.pelraria.busniess.ktccy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prefaceio.tracker.TrackMethodHook;
import com.pelraria.business.app.account.manager.AccountSession;
import com.pelraria.business.app.base.BaseActivity;
import com.pelraria.business.common.toast.ToastUtils;
import com.pelraria.business.ParseUtils;
import com.pelraria.busniess.ktccy.adapter.MessageRecyclerAdapter;
import com.pelraria.busniess.ktccy.bean.MessageBean;
import com.pelraria.busniess.ktccy.dialog.AcceptInviteDialog;
import com.pelraria.busniess.ktccy.dialog.MessageDeleteDialog;
import com.pelraria.busniess.ktccy.utils.MessageManager;
import com.pelraria.busniess.nativeh5.util.H5Navigator;
import com.pelraria.common.view.xrecyclerview.XRecyclerView;
import com.pelraria.lib.common.utils.ClickUtils;
import com.xiaoxian.guardian.everyday.R;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener, MessageRecyclerAdapter.MessageListener, XRecyclerView.LoadingListener {

    private ImageView backButton;
    
    private TextView editButton;
    private XRecyclerView messageList;
    private LinearLayout bottomBar;

    private TextView selectAllButton;
    private TextView deleteButton;

    private MessageRecyclerAdapter adapter;
    /**
     * Toggled by the edit button; true shows the bottom bar and the selection controls.
     */
    private boolean editMode = false;
    /**
     * Replaced by each observed list; starts empty so select-all and delete taps before the first
     * load iterate nothing.
     */
    private List<MessageBean> messages = new ArrayList<>();
    private MessageManager messageManager;

    /**
     * Created lazily on the first invite click and kept for later ones.
     */
    private AcceptInviteDialog acceptInviteDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as an application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivity(intent, false);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * The dialog is reused across clicks. The listener is replaced on every call so the accept
     * action answers the message just clicked, not an earlier one.
     */
    private void showAcceptInviteDialog(MessageBean bean) {
        if (acceptInviteDialog == null) {
            acceptInviteDialog = new AcceptInviteDialog(this);
        }

        acceptInviteDialog.setListener(new AcceptInviteDialog.AcceptInviteListener() {
            @Override
            public void onAccept() {
                // Only accept sends the agree-add request. Reject and close just dismiss it.
                acceptInviteDialog.dismiss();
                messageManager.agreeAdd(bean);
            }

            @Override
            public void onReject() {
                acceptInviteDialog.dismiss();
            }

            @Override
            public void onClose() {
                acceptInviteDialog.dismiss();
            }
        });
        
        // Skips calling show again while the dialog is already on screen; the listener set above
        // still takes effect.
        if (!acceptInviteDialog.isShowing()) {
            acceptInviteDialog.show();
        }
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected boolean isTranslucent() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a9);

        // Views and the adapter must exist before observing, because the observer touches
        // editButton, messageList and adapter.
        initViews();
        observeMessages();
    }

    private void initViews() {
        backButton = findViewById(R.id.dy);
        editButton = findViewById(R.id.cy);
        messageList = findViewById(R.id.hj);
        bottomBar = findViewById(R.id.fq);
        selectAllButton = findViewById(R.id.ip);
        deleteButton = findViewById(R.id.br);

        messageList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageRecyclerAdapter(this);
        adapter.setListener(this);
        messageList.setAdapter(adapter);
        // Supplies a blank View as the empty view, with loading callbacks that do nothing.
        messageList.setEmptyView(new View(this), new XRecyclerView.LoadingStateListener() {
            @Override
            public void onLoadingStart(View header) {
                // 空实现
            }

            @Override
            public void onLoadingStateChanged(View header, boolean isReset) {
                // 空实现
            }
        });
        messageList.setLoadingListener(this);

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    private void observeMessages() {
        messageManager = MessageManager.getInstance();
        messageManager.messages.observe(this, list -> {
            // An empty list dims the edit button to 30% opacity and disables it, so edit mode
            // cannot be entered with nothing to select.
            if (ParseUtils.isCollectionEmpty(list)) {
                editButton.setAlpha(0.3f);
                editButton.setEnabled(false);
            } else {
                editButton.setAlpha(1f);
                editButton.setEnabled(true);
            }

            // Ends the pull-to-refresh started by onRefresh; this observer is where a reload
            // finishes.
            messageList.refreshComplete();
            // The field and the adapter receive the same list instance, so selection flags this
            // activity sets on its beans apply to the beans handed to the adapter.
            messages = list;
            if (adapter != null) {
                adapter.setMessages(list);
            }
        });
        
        messageManager.loadMessages();
    }

    /**
     * Entering edit mode clears every bean's selection and the select-all state so each session
     * starts unchecked; leaving only hides the bar and keeps the flags.
     */
    private void updateEditMode() {
        if (editMode) {
            editButton.setText("完成");
            bottomBar.setVisibility(View.VISIBLE);
            for (int i = 0; i < messages.size(); i++) {
                messages.get(i).setSelected(false);
            }
            selectAllButton.setSelected(false);
        } else {
            editButton.setText("编辑");
            bottomBar.setVisibility(View.GONE);
        }

        if (adapter != null) {
            adapter.setEditMode(editMode);
        }
    }

    @Override
    public void onDeleteClick(int position) {
        // Toggles the tapped bean, then recomputes select-all over deletable messages only
        // (is_can_delete not 0): it is lit when every one of them is selected and at least one
        // exists. Example: three messages, two deletable, both checked gives allSel true and count
        // 2, so select-all turns on; with no deletable messages count stays 0 and it stays off.
        MessageBean message = messages.get(position);
        message.setSelected(!message.isSelected());

        boolean allSel = true;
        int count = 0;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getIs_can_delete() != 0) {
                if (messages.get(i).isSelected()) count++;
                else allSel = false;
            }
        }

        selectAllButton.setSelected(allSel && count > 0);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(int position, MessageBean data) {
        if (data == null) return;
        
        // 状态为 "2" 的邀请消息不可点击
        if (data.getType() == 1 && "2".equals(data.getStatus())) {
            return;
        }
        
        // Types other than 1, 2 and 3 match no case and do nothing.
        switch (data.getType()) {
            case 1: // 邀请消息
                showAcceptInviteDialog(data);
                break;
            case 2:
            case 3:
                AccountSession session = AccountSession.getInstance(this);
                // Non-VIP users are sent to the payment page instead of the trace screen.
                if (!session.isVip()) {
                    H5Navigator.openPay(this);
                    return;
                }
                String locationLng = data.getLng();
                String locationLat = data.getLat();
                String finalLocation = "";
                // The location is passed as "lng,lat" only when both parts are non-blank; lng
                // "116.4" and lat "39.9" become "116.4,39.9", otherwise an empty string is passed.
                if (!ParseUtils.isBlank(locationLat) && !ParseUtils.isBlank(locationLng)) {
                    finalLocation = locationLng + "," + locationLat;
                }
                TraceActivity.startWithAccid(this, data.getFrom_accId(), finalLocation);
                break;
        }
    }

    @Override
    public void onItemLongClick(int position, MessageBean bean) {
        // Long-press deletion works outside edit mode too, but only for beans whose is_can_delete
        // is exactly 1; a new dialog is built for each press.
        if (bean.getIs_can_delete() == 1) {
            MessageDeleteDialog deleteDialog = new MessageDeleteDialog(this);
            deleteDialog.setListener(new MessageDeleteDialog.MessageDeleteListener() {
                @Override
                public void onCancel() {
                    deleteDialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    // The delete request is sent from onConfirm. onCancel only closes the dialog.
                    List<MessageBean> list = new ArrayList<>();
                    list.add(bean);
                    // The callback only shows a toast; this activity does not remove the bean
                    // itself, so any change on screen comes through the messages observer.
                    messageManager.deleteMessages(list, (suc, listId, result) -> {
                        ToastUtils.show(suc ? "删除成功" : "删除失败");
                    });
                    deleteDialog.dismiss();
                }
            });
            deleteDialog.show();
        }
    }

    @Override
    public void onRefresh() {
        // 处理刷新
        if (messageManager != null) {
            // Results come back through the messages observer, which also calls refreshComplete.
            messageManager.loadMessages();
        }
    }

    /**
     * Load-more does nothing; each observed list replaces the whole list.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onClick(View v) {
        TrackMethodHook.onClick(v);
        switch (v.getId()) {
            case R.id.dy:
                finish();
                break;
            case R.id.cy:
                editMode = !editMode;
                updateEditMode();
                break;
            case R.id.ip:
                // When select-all is on, tapping it clears the flag on every bean; otherwise it
                // selects only beans whose is_can_delete is 1, leaving non-deletable ones
                // unchecked.
                if (selectAllButton.isSelected()) {
                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).isSelected()) messages.get(i).setSelected(false);
                    }
                    selectAllButton.setSelected(false);
                } else {
                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).getIs_can_delete() == 1 && !messages.get(i).isSelected()) {
                            messages.get(i).setSelected(true);
                        }
                    }
                    selectAllButton.setSelected(true);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.br:
                // Returns early when ClickUtils.isValidClick rejects the tap, before any request
                // is built.
                if (!ClickUtils.isValidClick()) return;
                List<MessageBean> selectedMessages = new ArrayList<>();
                for (int i = 0; i < messages.size(); i++) {
                    // Null entries are skipped; selected beans are collected in list order.
                    if(messages.get(i)!=null){
                        if (messages.get(i).isSelected()) selectedMessages.add(messages.get(i));
                    }

                }
                if (selectedMessages.size() == 0) {
                    ToastUtils.show("请选择要删除的消息");
                    return;
                }
                messageManager.deleteMessages(selectedMessages, (isSuc, listId, result) -> {
                    if (isSuc) {
                        ToastUtils.show("删除成功");
                        // Simulates a tap on the edit button, which runs the edit toggle in
                        // onClick and leaves edit mode, hiding the bottom bar.
                        editButton.performClick();
                    } else {
                        ToastUtils.show("删除失败");
                    }
                });
                break;
        }
    }
}
