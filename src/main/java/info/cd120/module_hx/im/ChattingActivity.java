/*
 * Chat screen that subclasses set up through initChat with the peer, stored data, chat type,
 * subscription IDs and their own list, preview and footer views. Messages are fetched in pages of
 * 20 through MsgHandler, which calls back with onPrevious, onNewMsg and onMsgUpdate. Each page
 * received also triggers a server history sync, whose new records are stored locally and fed
 * through onNewMsg. Items are inserted at a position chosen by ChatUtil, and six binders render
 * text, image and voice messages for each direction. Footer events send text, audio or compressed
 * images, and the handler is removed from TXMsgListener when the screen is rebuilt or destroyed.
 */
package info.cd120.module_hx.im;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

import id.zelory.compressor.Compressor;

import info.cd120.module_hx.api.IMApiService;
import info.cd120.module_hx.base.HXBaseActivity;
import info.cd120.module_hx.data.BaseResponse;
import info.cd120.module_hx.data.GetIMRecord;
import info.cd120.module_hx.data.IMMsgBean;
import info.cd120.module_hx.data.MedicalRecord;
import info.cd120.module_hx.data.SystemProps;
import info.cd120.module_hx.data.SystemProps2;
import info.cd120.module_hx.im.adapter.BaseViewBinder;
import info.cd120.module_hx.im.adapter.CaseViewBinder;
import info.cd120.module_hx.im.adapter.ImageItemViewBinder;
import info.cd120.module_hx.im.adapter.SystemItemViewBinder;
import info.cd120.module_hx.im.adapter.SystemItemViewBinder2;
import info.cd120.module_hx.im.adapter.TextItemViewBinder;
import info.cd120.module_hx.im.adapter.VoiceItemViewBinder;
import info.cd120.module_hx.im.business.ChatView;
import info.cd120.module_hx.im.business.ListItem;
import info.cd120.module_hx.im.db.HytDatabase;
import info.cd120.module_hx.im.db.HytDirectionType;
import info.cd120.module_hx.im.db.HytMessageType;
import info.cd120.module_hx.im.db.HytReadStatusType;
import info.cd120.module_hx.im.db.dao.HytImageInfoDao;
import info.cd120.module_hx.im.db.dao.HytMessageDao;
import info.cd120.module_hx.im.db.entity.HytData;
import info.cd120.module_hx.im.db.entity.HytImageInfo;
import info.cd120.module_hx.im.db.entity.HytMessage;
import info.cd120.module_hx.im.other.ChatProps;
import info.cd120.module_hx.im.other.ChatType;
import info.cd120.module_hx.im.other.MsgParser;
import info.cd120.module_hx.im.other.NotificationMgr;
import info.cd120.module_hx.im.other.SyncMsgParser;
import info.cd120.module_hx.im.utils.ChatUtil;
import info.cd120.module_hx.im.utils.FileHttpWorker;
import info.cd120.module_hx.im.utils.ImagePicker;
import info.cd120.module_hx.im.utils.LocalFileUtils;
import info.cd120.module_hx.im.utils.Md5;
import info.cd120.module_hx.im.utils.MediaPlayUtils;
import info.cd120.module_hx.im.utils.RecordAudioUtils;
import info.cd120.module_hx.im.utils.image.ImageCallback;
import info.cd120.module_hx.im.video.CallMgr;
import info.cd120.module_hx.im.view.ChattingFooter;
import info.cd120.module_hx.im.view.ImagePreviewView;
import info.cd120.module_hx.im.view.PullRecyclerView;
import info.cd120.module_hx.utils.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.Linker;
import me.drakeet.multitype.MultiTypeAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * 聊天界面
 * 接收新消息,刷新消息列表
 * 连接View和Presenter,接收并处理聊天事件
 * 处理贴图、语音
 */
public class ChattingActivity extends HXBaseActivity implements ChatView, BaseViewBinder.ChattingListener, ImageItemViewBinder.PreViewListener, ChattingFooter.EventListener,ImageCallback {

    /**
     * Page size for both local pulls and the server history sync.
     */
    private static final int PAGE_SIZE=20;

    private ChatProps mProps;
    private HytData mData;
    private MsgHandler mMsgHandler;
    private List<String> mSubIds;

    private MultiTypeAdapter mAdapter;
    private Items mItems;
    private BaseViewBinder[] mBinders;
    private PullRecyclerView mList;
    private ImagePreviewView mPreview;
    private ChattingFooter mFooter;
    /**
     * Server history page counter; it only advances after a non-empty server batch.
     */
    private int mPage=0;
    private ChatType mChatType;

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void afterViewCreated() {

    }

    /**
     * Must be called once the views exist. Calling it again resets the items and page counter and
     * replaces the adapter and handler. After wiring, it pulls the first page, marks the
     * subscription as read, cancels the peer's notification and registers the peer as current;
     * that registration is cleared in onDestroy.
     */
    protected void initChat(ChatProps props, HytData data, ChatType type, List<String> subIds, PullRecyclerView pullRecyclerView,ImagePreviewView preview, ChattingFooter footer) {
        mProps=props;
        mData=data;
        mSubIds=subIds;
        mList=pullRecyclerView;
        mPreview=preview;
        mFooter=footer;
        mChatType=type;
        // Unregisters the previous handler so a re-initialised screen doesn't keep the old one
        // attached to the listener.
        if(mMsgHandler!=null)
            TXMsgListener.INSTANCE.removeListener(mMsgHandler);
        mMsgHandler=new MsgHandler(mProps.getPeer(),mChatType,mData,this);

        mItems=new Items();
        mPage=0;
        mAdapter=new MultiTypeAdapter();
        // Six slots, one per message type and direction, filled in pairs with the send binder
        // before the receive binder.
        mBinders=new BaseViewBinder[6];
        LinearLayoutManager manager=new LinearLayoutManager(this, RecyclerView.VERTICAL,false);
        TextItemViewBinder textSend=new TextItemViewBinder(this,HytDirectionType.Send,this);
        TextItemViewBinder textReceive=new TextItemViewBinder(this,HytDirectionType.Receive,this);
        ImageItemViewBinder imageSend=new ImageItemViewBinder(this,HytDirectionType.Send,this,this);
        ImageItemViewBinder imageReceive=new ImageItemViewBinder(this,HytDirectionType.Receive,this,this);
        VoiceItemViewBinder voiceSend=new VoiceItemViewBinder(this,HytDirectionType.Send,this);
        VoiceItemViewBinder voiceReceive=new VoiceItemViewBinder(this,HytDirectionType.Receive,this);
        mBinders[0]=textSend;
        mBinders[1]=textReceive;
        mBinders[2]=imageSend;
        mBinders[3]=imageReceive;
        mBinders[4]=voiceSend;
        mBinders[5]=voiceReceive;
        mAdapter.setItems(mItems);
        mAdapter.register(HytMessage.class).to(mBinders)
                .withLinker(new Linker<HytMessage>() {
                    @Override
                    public int index(int position, @NonNull HytMessage hytMessage) {
                        // Picks a binder slot as the direction ordinal plus twice the type
                        // ordinal. For example, direction ordinal 1 and type ordinal 2 give 1+4=5,
                        // the voiceReceive slot. The enum orders must match the array layout, or
                        // messages are drawn by the wrong binder.
                        return hytMessage.getDirection().ordinal()+hytMessage.getMessageType().ordinal()*2;
                    }
                });
        mAdapter.register(MedicalRecord.class,new CaseViewBinder());
        mAdapter.register(SystemProps.class,new SystemItemViewBinder());
        mAdapter.register(SystemProps2.class,new SystemItemViewBinder2());

        mList.setMyRecyclerView(manager,mAdapter);
        mList.setRefreshListener(new PullRecyclerView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh loads the next older page.
                pullMessages();
            }
        });
        mList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A positive difference means the bottom edge moved up, for example when the
                // keyboard opens. Only shifts over 200px scroll the list by that amount, so the
                // last messages stay visible; small changes are ignored.
                int diff=oldBottom-bottom;
                if(diff>200){
                    mList.listScrollBy(diff);
                }
            }
        });
        mFooter.setListener(this);

        pullMessages();
        HytMessageDao.Companion.setRead(mProps.getSubId());
        NotificationMgr.INSTANCE.cancelNotification(mProps.getPeer());
        IMManager.INSTANCE.setCurrentPeer(mProps.getPeer());
    }

    @Override
    public void onText(String text) {
        mMsgHandler.sendText(text);
    }

    @Override
    public void onAudio(String path) {
        mMsgHandler.sendMedia(path, HytMessageType.SOUND);
    }

    @Override
    public void onFuncItemClick(String tag) {
        // "img" opens a camera-or-gallery choice. Any other tag goes to the funItemClick hook,
        // then the footer's onBackPress is called.
        switch (tag){
            case "img":
                new AlertView("选择图片",null,"取消",null,new String[]{"拍照","从相册中选择"},this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Position 0 captures a photo and 1 picks from the gallery; the result
                        // comes back through handleImage. Other positions do nothing.
                        switch (position){
                            case 0:
                                ImagePicker.with(ChattingActivity.this).capture(ChattingActivity.this);
                                break;
                            case 1:
                                ImagePicker.with(ChattingActivity.this).pick(ChattingActivity.this);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
                break;
            default:
                funItemClick(tag);
                mFooter.onBackPress();
                break;
        }
    }

    /**
     * Hook for subclasses to handle extra footer functions; it does nothing by default.
     */
    protected void funItemClick(String tag){

    }

    @Override
    public void handleImage(String path) {
        // Compression runs on the io scheduler, and sending happens back on the main thread. The
        // output is named with the current time in milliseconds and placed in the image directory.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                File file=new Compressor(ChattingActivity.this)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(LocalFileUtils.getImageFileDir(ChattingActivity.this))
                        .compressToFile(new File(path),System.currentTimeMillis()+".png");
                emitter.onSuccess(file.getAbsolutePath());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        mMsgHandler.sendMedia(s, HytMessageType.PICTURE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An image that can't be read or compressed is not sent; only logged.
                        Log.d("HIDTAG",String.valueOf(throwable.getMessage()));
                    }
                });
    }

    /**
     * Each local page also triggers a server sync of the same size. Items are decorated, then
     * inserted one by one at their sorted position. When the list size equals this batch size, the
     * page was the first one loaded, so the list jumps to the last item.
     */
    @Override
    public void onPrevious(@NotNull List<? extends ListItem> messages) {
        syncMessages();
        mList.refreshComplete();
        for (ListItem item:messages){
            if(item instanceof HytMessage)
                item=decorateMsg((HytMessage) item);
            add(item);
        }
        if(mItems.size()==messages.size())
            mList.scrollToPosition(mItems.size()-1);
    }

    @Override
    public void onNewMsg(@NotNull HytMessage msg) {
        // The raw message is parsed into a list item, which may be something other than a
        // HytMessage, and only HytMessage items go through decorateMsg.
        ListItem item= MsgParser.INSTANCE.parse(msg);
        if(item instanceof HytMessage)
            item=decorateMsg((HytMessage) item);
        add(item);
        HytDirectionType direction=msg.getDirection();
        // Scrolls to the bottom for own or direction-less messages, or when the list's
        // isOrientation check for vertical passes.
        boolean toBottom=direction==null||direction==HytDirectionType.Send||mList.getMyRecyclerView().isOrientation(RecyclerView.VERTICAL);
        if(toBottom)
        mList.smoothScrollToPosition(mItems.size()-1);
        // Incoming messages count as read once shown here, and the change is written back to the
        // database.
        if(direction==HytDirectionType.Receive){
            msg.setReadStatus(HytReadStatusType.Had);
            HytDatabase.Companion.getMessageDao().update(msg);
        }
    }

    /**
     * Hook for subclasses to adjust a message before it is listed; by default the message is
     * returned unchanged.
     */
    protected HytMessage decorateMsg(HytMessage message){
        return message;
    }

    @Override
    public void onMsgUpdate(@NotNull HytMessage msg) {
        // Looked up with equals; a message that isn't in the list is ignored.
        int index=mItems.indexOf(msg);
        if(index!=-1){
            mAdapter.notifyItemChanged(index);
        }
    }

    private void add(ListItem item){
        // ChatUtil picks the slot, so insertion order doesn't need to match time order.
        int index=ChatUtil.findPosition(mItems,item);
        mItems.add(index,item);
        mAdapter.notifyItemInserted(index);
    }

    private void pullMessages(){
        // An empty list starts from cursor 0. Otherwise the first item's timeForOrder is the
        // cursor for the next older page.
        if(mItems.isEmpty()){
            mMsgHandler.pull(mSubIds,PAGE_SIZE,0L);
        }else{
            ListItem item=(ListItem) mItems.get(0);
            mMsgHandler.pull(mSubIds,PAGE_SIZE,item.timeForOrder());
        }
    }

    private void syncMessages(){//同步消息记录
        GetIMRecord record=new GetIMRecord();
        record.setAppointmentId(mSubIds);
        record.setPage(mPage);
        record.setBusinessCode("zxzx");
        // "1" is sent for C2C chats and "0" for any other chat type.
        record.setMsgType(mChatType==ChatType.C2C?"1":"0");
        record.setPageSize(PAGE_SIZE);
        IMApiService.Companion.get().getIMRecord(record).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse<List<IMMsgBean>>>() {
                    @Override
                    public void accept(BaseResponse<List<IMMsgBean>> listBaseResponse) throws Exception {
                        // Only a response code of "1" is processed; other codes and request errors
                        // are dropped, with errors only logged.
                        if(listBaseResponse.getCode().equals("1"))
                            serverMessage(listBaseResponse.getData());
                    }
                 }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("HIDTAG",String.valueOf(throwable.getMessage()));
                    }
                });
    }

    /**
     * A null list is ignored, and an empty one leaves the page counter unchanged. Records whose
     * msgId already exists locally are skipped, so overlapping pages add nothing twice.
     */
    private void serverMessage(List<IMMsgBean> data){
        if(data==null)return;
        if(data.size()>0)mPage++;
        for(IMMsgBean bean:data){
            if(!HytMessageDao.Companion.checkExist(bean.getMsgId())){
                HytMessage message=SyncMsgParser.parse(bean);
                // History from the server is marked read when it was received from the peer.
                if(message.getDirection()==HytDirectionType.Receive){
                    message.setReadStatus(HytReadStatusType.Had);
                }
                if(message.getMessageType()==HytMessageType.PICTURE||message.getMessageType()==HytMessageType.SOUND){
                    String url=message.getUrl();
                    // A picture or voice record without a URL is not stored at all.
                    if(TextUtils.isEmpty(url))continue;
                    String fileName="";
                    if(message.getMessageType()==HytMessageType.SOUND){
                        String dir=LocalFileUtils.getVoiceFileDir(getMThis());
                        String voiceName= Md5.md5(System.currentTimeMillis()+"")+".amr";
                        // A voice file reuses the URL's last path segment. For example, a URL
                        // ending "/x/a.amr" yields "a.amr". When there is no slash or the URL ends
                        // with one, an MD5 of the current time plus ".amr" is used.
                        int index=url.lastIndexOf("/");
                        if(index!=-1&&index!=url.length()-1)
                            voiceName=url.substring(index+1);
                        fileName=dir+File.separator+voiceName;
                    }else{
                        // Pictures are named by the MD5 of the message ID, so the same message
                        // always maps to the same file.
                        fileName=LocalFileUtils.getImageFileDir(getMThis())+ File.separator+Md5.md5(message.getId())+".png";
                    }
                    FileHttpWorker.GetInfo info=new FileHttpWorker.GetInfo(url,fileName,3);
                    FileHttpWorker.INSTANCE.get(info, new Function1<String, Unit>() {
                        @Override
                        public Unit invoke(String s) {
                            // Media messages are stored and shown only after their download
                            // completes: pictures get an image-info row, and voice gets its
                            // duration read from the file.
                            message.setPath(s);
                            if(message.getMessageType()==HytMessageType.PICTURE) {
                                HytImageInfo image = HytImageInfoDao.Companion.getImageInfo(s,message.getId());
                                HytDatabase.Companion.getImageInfoDao().insert(image);
                            }else{
                                message.setDuration(RecordAudioUtils.getVoiceDuration(s));
                            }
                            HytDatabase.Companion.getMessageDao().insert(message);
                            onNewMsg(message);
                            return Unit.INSTANCE;
                        }
                    },null);
                }else{
                    // Non-media messages are stored and shown immediately.
                    HytDatabase.Companion.getMessageDao().insert(message);
                    onNewMsg(message);
                }
            }
        }
    }

    @Override
    public void onResendMessage(HytMessage message) {
        mMsgHandler.reSendMsg(message);
    }

    @Override
    public void onPreview(List<String> urls, int index) {
        mPreview.setDatas(urls,index);
        mPreview.show(true);
    }

    @Override
    public void onBackPressed() {
        // The preview handles back first, then the footer. Only if neither takes it is leaving
        // allowed, and even then not during a video call, when a toast is shown instead.
        if(mPreview!=null&&mPreview.onBack()){

        }else if(mFooter!=null&&mFooter.onBackPress()){

        }else{
            if(CallMgr.INSTANCE.isVideoing()) {
                ToastUtils.INSTANCE.center(getMThis(), "视频中请勿退出");
            }else{
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any voice playback when the screen is no longer visible.
        MediaPlayUtils.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the playback listener and the current peer, then detaches the handler so no
        // callbacks reach the destroyed screen.
        MediaPlayUtils.getInstance().setOnVoicePlayCompletionListener(null);
        IMManager.INSTANCE.setCurrentPeer(null);
        if(mMsgHandler!=null)
            TXMsgListener.INSTANCE.removeListener(mMsgHandler);
    }

}
