/*
 * Prepares the chat connection for the logged-in user. It reuses or fetches a chat manager for
 * that user and returns early if that manager is already connected. Otherwise it loads all group
 * messages, then fetches the joined groups from the server, and only then asks the manager for a
 * connect host if the user is still logged in. The static callback lets only one load chain run at
 * a time across all instances. A failure at either server step still moves the chain on.
 */
package qsbk.app.im;

import java.util.List;

import org.json.JSONObject;

import qsbk.app.QsbkApp;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.model.im.GroupInfo;
import qsbk.app.utils.GroupMsgUtils;
import qsbk.app.utils.JoinedGroupGetter;

public class IMPreConnector {
    private UserChatManager mUserChatManager;
    /**
     * Non-null only while a group-message load is pending. It is cleared first in the success
     * handler, so a later call can start a new chain.
     */
    private static SimpleCallBack sSimpleCallBack;

    public void preConnect(String tag){
        if(!QsbkApp.isUserLogin()){
            return;
        }

        // A manager is fetched when none is held or when the held one belongs to a different user.
        // If that fresh manager is already connected, only its disconnect event is removed and no
        // load starts.
        if(mUserChatManager==null || !UserChatManager.isCurrentUser(QsbkApp.getLoginUserInfo().userId)){
            mUserChatManager = UserChatManager.getUserChatManager(QsbkApp.getLoginUserInfo().userId,QsbkApp.getLoginUserInfo().token);
            if(mUserChatManager.isConnected()){
                mUserChatManager.removeDisconnentEvent();
                return;
            }
        }

        if(sSimpleCallBack!=null){
            return;
        }

        sSimpleCallBack=new SimpleCallBack(){
            @Override
            public void onSuccess(JSONObject response) {
                sSimpleCallBack=null;
                JoinedGroupGetter.getJoinedGroupsFromServer(new JoinedGroupGetter.CallBack() {
                    @Override
                    public void onSuccess(List<GroupInfo> groupInfoList) {
                        onEnd();
                    }

                    @Override
                    public void onFail(int statusCode, String message) {
                        onEnd();
                    }

                    void onEnd(){
                        // The user may have logged out during the two server calls, so login is
                        // checked again before connecting.
                        if(QsbkApp.isUserLogin()){
                            doConnect(tag);
                        }
                    }

                });

            }

            @Override
            public void onFailure(int statusCode, String message) {
                // A failure is treated as success with a null response, so the joined-group fetch
                // and connect step still run.
                onSuccess(null);
            }
        };

        GroupMsgUtils.loadAll(sSimpleCallBack);
    }

    private void doConnect(String tag){
        MessageCountManager.getMessageCountManager(QsbkApp.getLoginUserInfo().userId);

        if(mUserChatManager==null){
            mUserChatManager = UserChatManager.getUserChatManager(QsbkApp.getLoginUserInfo().userId,QsbkApp.getLoginUserInfo().token);
        }

        // The manager may have connected while the loads ran, so this is checked again before a
        // host is requested.
        if(mUserChatManager.isConnected()){
            mUserChatManager.removeDisconnentEvent();
        }else{
            mUserChatManager.getConnectHost(new IOnConnectHostResp() {
                @Override
                public void onHostCallback(String host) {
                    mUserChatManager.destroyConnectHost(this);
                }
            });

        }

    }
}
