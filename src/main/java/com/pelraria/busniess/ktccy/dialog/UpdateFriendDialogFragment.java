/*
 * The dialog owns a WatchFriendManager that holds the friend bean in LiveData. Each change rebinds
 * the title, the nickname field and the position list. bind also replaces the kept bean, so later
 * actions use the freshest data. Saves, deletes and status toggles go through the manager. On
 * success they reload the friend or fire an account update event so other screens refresh.
 */
package com.pelraria.busniess.ktccy.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelraria.business.ParseUtils;
import com.pelraria.business.app.base.BaseDialogFragment;
import com.pelraria.business.app.bean.AccountUpdateRequest;
import com.pelraria.business.app.event.AppActionManager;
import com.pelraria.business.common.toast.ToastUtils;
import com.pelraria.busniess.ktccy.activity.LocationWarningConfigActivity;
import com.pelraria.busniess.ktccy.adapter.FriendLocationConfigAdapter;
import com.pelraria.busniess.ktccy.bean.WaringPositionBean;
import com.pelraria.busniess.ktccy.bean.WatchFriendDataBean;
import com.pelraria.busniess.ktccy.utils.WatchFriendManager;
import com.xiaoxian.guardian.everyday.R;

/**
 * Settings of one watched friend: remark name, warning positions (add, edit, on/off) and delete.
 * setData may come before the views exist; the bean is kept and bound in onViewCreated.
 */
public class UpdateFriendDialogFragment extends BaseDialogFragment implements FriendLocationConfigAdapter.FriendLocationListener {

    /**
     * One manager per dialog: setData seeds its friendData, and its loads and edits report back
     * here.
     */
    private final WatchFriendManager manager = new WatchFriendManager();
    /**
     * Stays null until setData runs; each action below returns early, or warns, while it is null.
     */
    private WatchFriendDataBean friend;
    private FriendLocationConfigAdapter adapter;
    private TextView titleText;
    private EditText nicknameInput;

    public static UpdateFriendDialogFragment newInstance() {
        return new UpdateFriendDialogFragment();
    }

    public void setData(WatchFriendDataBean data) {
        friend = data;
        manager.setFriendData(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_update_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = view.findViewById(R.id.tv_friend_title);
        nicknameInput = view.findViewById(R.id.et_friend_nickname);
        RecyclerView positionList = view.findViewById(R.id.rv_friend_positions);
        positionList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FriendLocationConfigAdapter(getContext());
        adapter.setListener(this);
        positionList.setAdapter(adapter);
        view.findViewById(R.id.tv_friend_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_friend_save).setOnClickListener(v -> saveNickname());
        view.findViewById(R.id.tv_friend_delete).setOnClickListener(v -> deleteFriend());
        // Observing here rather than in setData keeps bind from touching views that do not exist
        // yet; LiveData delivers the seeded bean once the dialog is started.
        manager.friendData.observe(this, this::bind);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fresh positions, also after returning from the warning position screen.
        if (friend != null) {
            manager.loadWatchFriend(friend.getAccId());
        }
    }

    private void bind(WatchFriendDataBean bean) {
        // Replacing the kept bean means later saves and toggles use the reloaded data.
        friend = bean;
        // A blank nickname shows the mobile number as the title instead.
        titleText.setText(ParseUtils.isBlank(bean.getNickName()) ? bean.getMobile() : bean.getNickName());
        nicknameInput.setText(bean.getNickName());
        adapter.setBeans(bean.getPosition_list());
    }

    private void saveNickname() {
        String nickName = nicknameInput.getText().toString().trim();
        // trim turns an all-space entry into blank, so it is refused like an empty one; a missing
        // friend gets the same toast.
        if (friend == null || ParseUtils.isBlank(nickName)) {
            ToastUtils.show("昵称不能为空");
            return;
        }
        manager.editNickname(getContext(), friend.getAccId(), nickName, (isSuccess, retCode, msg) -> {
            if (isSuccess) {
                ToastUtils.show("修改成功");
                notifyFriendChanged();
                manager.loadWatchFriend(friend.getAccId());
            } else if (retCode == 102) {
                ToastUtils.show(msg);
            } else if (retCode != 110) {
                ToastUtils.show(R.string.b4);
            }
        });
    }

    private void deleteFriend() {
        if (friend == null) {
            return;
        }
        manager.deleteWatchFriend(friend.getAccId(), (isSuccess, retCode, msg) -> {
            if (isSuccess) {
                ToastUtils.show("删除成功");
                notifyFriendChanged();
                // allowingStateLoss lets the dismiss run even if the reply arrives after the
                // dialog's state was saved, where plain dismiss would throw.
                dismissAllowingStateLoss();
            } else {
                ToastUtils.show(R.string.b4);
            }
        });
    }

    /**
     * Same event as a changed warning position: the watch list reloads.
     */
    private void notifyFriendChanged() {
        AccountUpdateRequest request = new AccountUpdateRequest();
        request.setType(44);
        AppActionManager.getInstance().dispatch(request);
    }

    @Override
    public void onAddClick() {
        if (friend == null) {
            return;
        }
        Intent intent = new Intent(getContext(), LocationWarningConfigActivity.class);
        // Only the friend's account id is passed, unlike an item click, which passes the whole
        // position.
        intent.putExtra("toAccid", friend.getAccId());
        startActivity(intent);
    }

    @Override
    public void onItemClick(int position, WaringPositionBean item) {
        Intent intent = new Intent(getContext(), LocationWarningConfigActivity.class);
        // The whole position bean goes as the extra, so WaringPositionBean must be Serializable or
        // Parcelable.
        intent.putExtra("config", item);
        startActivity(intent);
    }

    @Override
    public void onStatusClick(int position, WaringPositionBean item) {
        if (friend == null) {
            return;
        }
        // Flips "1" to "0"; any other status, including null, becomes "1".
        String status = "1".equals(item.getStatus()) ? "0" : "1";
        manager.editStatus(getContext(), friend.getAccId(), item.getPId(), status, (isSuccess, retCode, msg) -> {
            if (isSuccess) {
                manager.loadWatchFriend(friend.getAccId());
            } else if (retCode == 2) {
                ToastUtils.show(msg);
            }
        });
    }
}
