/*
 * Turns one pulled offline message into the message entity the local database stores. parse first
 * sets the sender and receiver, resolves the conversation, and copies the sub-id and send time. It
 * then branches on msgType. System messages carry a JSON wrapper, and its messageType and
 * businessCode pick a system-text type or a card type. Every other type is copied across as is,
 * with its direction and status decided from the sender. The logged-in user id is read from
 * IMManager for group messages.
 */
package info.cd120.module_hx.im.other;

import android.text.TextUtils;

import info.cd120.module_hx.data.IMMsgBean;
import info.cd120.module_hx.im.IMManager;
import info.cd120.module_hx.im.db.HytDirectionType;
import info.cd120.module_hx.im.db.HytMessageType;
import info.cd120.module_hx.im.db.HytReadStatusType;
import info.cd120.module_hx.im.db.HytSendStatusType;
import info.cd120.module_hx.im.db.dao.HytConversationDao;
import info.cd120.module_hx.im.db.entity.HytData;
import info.cd120.module_hx.im.db.entity.HytMessage;
import info.cd120.module_hx.im.utils.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SyncMsgParser {

    /**
     * 解析拉取下来的离线消息
     *
     * @param bean 格式化的消息
     * @return 数据库存储消息
     */
    public static HytMessage parse(IMMsgBean bean) {

        HytMessage msg = new HytMessage(bean.getMsgId());
        String sender = bean.getSender();
        String groupId = bean.getGroupId();
        // A non-empty groupId marks a group message. An empty or null groupId means a one-to-one
        // message.
        boolean isGroup = !TextUtils.isEmpty(groupId);
        String loginUser = IMManager.INSTANCE.getUserId();

        msg.setSender(sender);
        // For group messages the receiver is the logged-in user instead of the bean's receiver, so
        // the conversation check below is keyed on the sender and the local user.
        msg.setReceiver(isGroup ? loginUser : bean.getReceiver());
        // 创建/验证对应会话
        msg.setConversionId(HytConversationDao.Companion
                .checkConversation(bean.getSender(), msg.getReceiver()));
        msg.setSubId(bean.getAppointmentId());
        // The send time is converted to a timestamp by DateUtils.dateToStamp and stored as a Date.
        msg.setDate(new Date(DateUtils.dateToStamp(bean.getSendTime())));

        String msgType = bean.getMsgType();
        // System messages are decoded from JSON, and their direction and send or read status are
        // not set by this method.
        if (msgType.equals("system")) {
            String msgContent = bean.getMsgContent();
            try {
                // The content must parse to a JSON object. A JSON syntax error is caught below,
                // and the message is returned with only the common fields set.
                JSONObject wrapper = (JSONObject) new JSONTokener(msgContent).nextValue();
                // optInt gives 0 when messageType is missing, and 0 falls into the card branch.
                int messageType = wrapper.optInt("messageType");
                String businessCode = wrapper.optString("businessCode");

                // 文字系统消息
                if (messageType == 1) {
                    msg.setMessageType(HytMessageType.System);
                    JSONObject data = wrapper.optJSONObject("data");
                    msg.setBody(data.optString("text"));
                } else {
                    // 卡片消息
                    switch (businessCode) {
                        // A businessCode other than these four leaves the message type unset by
                        // this method, but the body is still filled in.
                        case "order":
                            msg.setMessageType(HytMessageType.Case);
                            break;
                        case "arc":
                            msg.setMessageType(HytMessageType.Advice);
                            break;
                        case "bookin":
                            msg.setMessageType(HytMessageType.Book);
                            break;
                        case "drug":
                            msg.setMessageType(HytMessageType.Prescribe);
                            break;
                    }
                    // Card bodies keep the data value as its JSON text, not as a parsed object.
                    msg.setBody(wrapper.optString("data"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            msg.setBody(bean.getMsgContent());

            // A sender id ending with EHOS_DOCTOR is treated as the local side, so the message is
            // outgoing and already sent. Any other sender gives an incoming message with read
            // status None.
            if (sender.endsWith("EHOS_DOCTOR")) {
                msg.setDirection(HytDirectionType.Send);
                msg.setSendStatus(HytSendStatusType.Success);
            } else {
                msg.setDirection(HytDirectionType.Receive);
                msg.setReadStatus(HytReadStatusType.None);
            }
            // The type is looked up by constant name, so msgType has to match a HytMessageType
            // name exactly.
            msg.setMessageType(HytMessageType.valueOf(bean.getMsgType()));
            msg.setUrl(bean.getFileUrl());
            HytData data = new HytData();
            // The appointment id is stored twice: as the subId above and again inside the attached
            // data.
            data.setAppointmentId(bean.getAppointmentId());
            msg.setData(data);
        }


        return msg;
    }
}
