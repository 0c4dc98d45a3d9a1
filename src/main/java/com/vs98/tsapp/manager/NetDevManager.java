/*
 * Manages a set of network cameras reached through the IOTC and AV SDK layers. It keeps one
 * DeviceNode per device id, connects each one in the background, and offers live view, two-way
 * audio, record search, replay, PTZ and raw control messages. A single work thread wakes every two
 * seconds, or sooner when enqueueCmd notifies it, and for each node starts either a MsgRunnable to
 * connect and read control replies or a CmdRunnable to drain the node's command queue. Each node
 * owns one StreamChannel whose video, audio, replay and talk threads share its handle and flags.
 * Results reach listeners through a main-thread Handler keyed by device id.
 */
package com.vs98.tsapp.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfoEx;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.reflect.BinaryInput;
import com.vs98.reflect.BinaryReader;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.tutk.CppStruct;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NetDevManager {
    //////////////////////////////////////////////////////////////////////////////////////
    // 常用工具函数
    //////////////////////////////////////////////////////////////////////////////////////
    public static final long toUnsigned32(int val) {
        // Widens an int to long without sign extension, so frame timestamps with the top bit set
        // stay positive; for example -1 becomes 4294967295.
        return 0xffffffffL & val;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // 使用类似单例模式
    //////////////////////////////////////////////////////////////////////////////////////
    private static NetDevManager INSTANCE = new NetDevManager();

    /**
     * Receives the payloads of pass-through replies, delivered as Handler message 101.
     */
    private DataListener dataListener;
    /**
     * Told when addDevice adds a node and when removeDevice removes one; it is called on the
     * caller's thread, not through the Handler.
     */
    private StatusListener statusListener;
    /**
     * Receives login results (message 201) and mapped error statuses (message 202) from the
     * main-thread Handler.
     */
    private EventListener eventListener;

    // 设备队列
    private Map<String, DeviceNode> devMap;
    /**
     * Guards devMap. The work thread holds the read lock for a whole scan, so adds and removes
     * wait until that scan ends.
     */
    private ReentrantReadWriteLock mapLock;

    /**
     * Monitor the work thread sleeps on for up to 2000 ms. enqueueCmd notifies it so that a newly
     * queued command runs without waiting out the interval.
     */
    private Object waitLock;

    /**
     * Runs WorkRunnable. disconnectAll and finalize interrupt it and set it to null, and
     * reconnectAll starts a new one when it is null.
     */
    private Thread workThread;

    /**
     * Treats an offline node as absent. Because of this, every public stream, talk, search and
     * message call fails or does nothing until the node has logged in.
     */
    private DeviceNode getDevById(String id) {
        DeviceNode node = devMap.get(id);
        if (node == null || !node.isOnline())
            return null;
        return node;
    }

    /**
     * Behaves exactly like addDevice: a credential change queues a relogin, and an unchanged item
     * only refreshes the stored fields.
     */
    public void updateDevice(DevItem devItem) {
        addDevice(devItem);
    }

    public static NetDevManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs once, when the class initializes INSTANCE. The SDK is initialized before the work
     * thread starts, so the first connect finds it ready. The Handler is created only if this runs
     * on the main thread; otherwise setEventListener or setDataListener creates it later.
     */
    private NetDevManager() {
        devMap = new HashMap<>();
        mapLock = new ReentrantReadWriteLock();

        waitLock = new Object();

        initIotc();

        initMessageHandler();

        workThread = new Thread(new WorkRunnable(this), "mWorkThread");
        workThread.setPriority(Thread.NORM_PRIORITY + 2);
        workThread.start();
    }

    /**
     * A queued request. type picks the branch in processCmd. arg holds the message code or stream
     * number and also takes part in duplicate matching in enqueueCmd. payload holds the bytes to
     * send or a callback.
     */
    public static class Command {
        public Command(int type) {
            this.type = type;
            this.arg = null;
            this.payload = null;
        }

        public Command(int type, Object arg) {
            this.type = type;
            this.arg = arg;
            this.payload = null;
        }

        public Command(int type, Object arg, Object payload) {
            this.type = type;
            this.arg = arg;
            this.payload = payload;
        }

        ///////////////////////////////////////////////////////////////////////////////
        // 注意：cmdQueue队列非阻塞队列，遇到同类型同参数的命令会清除之前的
        ////////////////////////////////////////////////////////////////////////////////

        ////////////////////////////////////////////////////////////////////////////////
        // 驱动命令(<4096)
        ////////////////////////////////////////////////////////////////////////////////
        public static final int DN_CMD_RELOGIN = 6;
        /**
         * RELOGIN is the only command enqueueCmd accepts for an offline node. HARTBEAT is queued
         * by the work thread and by reconnectAll, and processCmd skips it when other commands
         * follow it.
         */
        public static final int DN_CMD_HARTBEAT = 7;

        ////////////////////////////////////////////////////////////////////////////////
        // 已连接建立后处理
        ////////////////////////////////////////////////////////////////////////////////
        public static final int DN_CMD_AV_START = 1;
        public static final int DN_CMD_SPEAK_START = 2;
        public static final int DN_CMD_SENDMSG = 3;
        public static final int DN_CMD_IOCTRL_SEND = 4;
        public static final int DN_CMD_PTZ = 5;
        public static final int DN_CMD_FILE_SEARCH = 8;
        public static final int DN_CMD_REPLAY_START = 9;
        public static final int DN_CMD_STREAM_CTRL = 11;
        public static final int DN_CMD_CHANNEL_MSG = 12;

        ////////////////////////////////////////////////////////////////////////////////
        // 停止命令(=启动命令+4096，入队时抵消未处理的启动命令)
        ////////////////////////////////////////////////////////////////////////////////
        public static final int DN_CMD_AV_STOP = 4097;
        /**
         * Each stop type is its start type plus 4096: AV 1 and 4097, speak 2 and 4098, replay 9
         * and 4105. processCmd handles the replay stop the same way as the AV stop.
         */
        public static final int DN_CMD_SPEAK_STOP = 4098;

        public static final int DN_CMD_REPLAY_STOP = 4105;

        /**
         * Selects the processCmd branch. A queued command with the same type and an equal arg is
         * dropped by enqueueCmd in favour of the new one.
         */
        public int type;
        public Object arg; // 命令参数(消息码、流号等)
        /**
         * Holds the bytes sent as the message body, or, for AV_START, the ReplayListener to attach
         * to the stream.
         */
        public Object payload;
    }

    /**
     * Per-device state: the stored account, the SDK session and message channel handles, the
     * capability reply, heartbeat bookkeeping and a command queue. Connecting and reading control
     * replies run in MsgRunnable, and queued commands run in CmdRunnable. busy keeps the work
     * thread from scheduling either one while one of them is active.
     */
    public static class DeviceNode extends DevItem {

        private NetDevManager devManager;

        private StreamChannel stream; // 视频流通道
        private TalkListener streamListener; // 对讲状态回调

        /**
         * 0 after a reset. Negative values come from sendErrorToHandler (-3, -4, -5, -7) or from
         * an unsupported capability reply (-6). The value -4 stops reconnect attempts through
         * isAuthFailed.
         */
        private int statusCode;

        /**
         * Receives the results of getRecordDateList (replies 2195), while searchListener receives
         * those of searchRecordFile (replies 793).
         */
        private SearchListener replayListener;
        private SearchListener searchListener;
        /**
         * Set by replayStart and cleared by replayStop. The message loop acts on replay control
         * replies only while it is set, and takes the channel from it.
         */
        private WeakReference<StreamChannel> replayRef;

        // 设备能力信息
        private CppStruct.SMsgAVIoctrlGetCapacityResp capacity;
        /**
         * Holds the 256 bytes that follow the capability reply when devType is 2; otherwise it is
         * null.
         */
        private byte[] sysInfo;

        /**
         * IOTC session from a successful connect, or -1 when there is none. stopMsgLoop waits for
         * onDisconnect to set it back to -1.
         */
        private int sessionId = -1;
        private int connectSid = -1; // 获取会话时单独结构，以提供取消连接接口
        /**
         * Handle of the message channel returned by avClientStart2. The live stream reads frames
         * on this same handle, and while it is -1 sendIoMsg refuses to send.
         */
        private int avIndex = -1;
        /**
         * Set by TalkRunnable from avServStart3; sendAudioData drops data while it is -1.
         */
        private int audioIndex = -1; // 对讲音频通道

        /**
         * True while MsgRunnable's receive loop runs. Clearing it is how stopMsgLoop asks the loop
         * to end, and shouldConnect refuses a new connect while it is set.
         */
        private boolean msgRunning = false;

        /**
         * Pending commands, read and changed only under queueLock. enqueueCmd keeps at most one
         * entry for each type and arg pair.
         */
        private List<Command> cmdQueue = new ArrayList<>();
        private ReentrantLock queueLock;

        /**
         * Time of the last connect attempt or failure. shouldConnect waits 5000 ms after it, and
         * RELOGIN sets it to 0 to skip that wait.
         */
        private long lastConnectTime = 0;
        /**
         * Time of the last heartbeat check or received traffic; needHeartbeat acts only 4000 ms
         * after it.
         */
        private long lastHeartTime = 0;
        /**
         * Heartbeats sent since traffic was last received. Any received control reply or video
         * frame resets it to 0.
         */
        private int heartSeq = 0;

        // 判断线程标志
        private boolean busy = false;
        /**
         * Touched only through setRunning and isRunning; the stream threads use
         * StreamChannel.running instead.
         */
        private boolean running;
        /**
         * Becomes true only when a capability reply with ODM id 6 arrives, not when the session
         * opens. Until then, commands other than RELOGIN are refused.
         */
        private boolean online = false;
        private boolean playing;

        /**
         * Copies the item's ids and credentials and creates channel 0, the only stream channel a
         * node has.
         */
        public DeviceNode(DevItem devItem) {
            devManager = NetDevManager.getInstance();
            queueLock = new ReentrantLock();
            copyFrom(devItem);

            // 初始化流通道
            stream = new StreamChannel(this, 0);
        }

        /**
         * Copies only these five fields and keeps the node's status, session and capability state,
         * so addDevice can refresh an existing node in place.
         */
        private void copyFrom(DevItem devItem) {
            setId(devItem.getId());
            setDevID(devItem.getDevID());
            setUser(devItem.getUser());
            setPass(devItem.getPass());
            setDevName(devItem.getDevName());
        }

        /**
         * Sends one block of talk audio on the server channel that TalkRunnable opened; nothing is
         * sent before avServStart3 succeeds or after the talk ends. The header uses codec 138 and
         * flags 2, which AudioRunnable's own decoding reads as G711A, 16-bit, mono, 8000 Hz. The
         * timestamp is the millisecond clock cut to 32 bits.
         */
        private void sendAudioData(byte[] data) {
            if (audioIndex == -1 )
                return;

            CppStruct.FrameInfo info = new CppStruct.FrameInfo();
            info.codec_id = 138;
            info.flags = 2;
            info.timestamp = (int)System.currentTimeMillis();

            byte[] infoBytes = CppStruct.toBuffer(info);

            int ret = AVAPIs.avSendAudioData(audioIndex, data, data.length, infoBytes, infoBytes.length);
            if ( isErrorCode(ret) ) {
                logError("NetDevManager", ret, "avSendAudioData(length=%d)", data.length);
            }
        }

        /// 通过消息通道发送IO控制消息
        private boolean sendIoMsg(int msgType,  byte[] data) {
            // Sends one control message on the message channel, treating a null body as an empty
            // one. It returns false when there is no channel or the SDK returns a negative code;
            // the failure is logged and not retried.
            if (avIndex == -1 )
                return false;

            if ( data == null )
                data = new byte[0];

            if ( msgType != 2192 ) // 心跳不打印
                logInfo("NetDevManager", "sendIOMsg.avSendIOCtrl(ID=%s, handle=%x, msgCode=0x%x, length=%d)", getDevID(), avIndex, msgType, data.length);
            int ret = AVAPIs.avSendIOCtrl(avIndex, msgType,data, data.length );
            if ( isErrorCode(ret) ) {
                logError("NetDevManager", ret, "sendIOMsg.avSendIOCtrl(ID=%s, handle=%x, msgCode=0x%x, length=%d)", getDevID(), avIndex, msgType, data.length);
                return false;
            }
            return true;
        }

        //////////////////////////////////////////////////////////////////////////////////////
        // 登录阶段读取设备信息数据，判断处理
        //////////////////////////////////////////////////////////////////////////////////////
        private boolean isUnsupportedOdm() {
            // Returns true only when a capability reply has arrived and its ODM id is not 6.
            // Before any reply it is false, so a device is not rejected before it has answered.
            if ( capacity != null && capacity.odmID != 6 ) {
                return true;
            }
            return false;
        }

        /**
         * Marks the link as alive: the next heartbeat check is 4000 ms away and the unanswered
         * count is cleared.
         */
        private void resetHeartbeat() {
            lastHeartTime = System.currentTimeMillis();
            heartSeq = 0;
        }

        /**
         * Opens an IOTC session if none is held, then opens the message channel on channel 0 with
         * the stored credentials. On failure it reports a status through sendErrorToHandler and
         * returns false, and MsgRunnable then delays the next try by 5000 ms.
         */
        private boolean connect() {
            lastConnectTime = System.currentTimeMillis();
            if (sessionId == -1) {

                int sid = IOTCAPIs.IOTC_Get_SessionID();
                if (sid < 0) {
                    NetDevManager.logError("NetDevManager", sid, "IOTC_Initialize2()", new Object[0]);
                    return false;
                }

                connectSid = sid; // 提供取消
                int connectCode = IOTCAPIs.IOTC_Connect_ByUID_Parallel(getDevID(), sid);
                // Cleared as soon as the blocking connect returns, so shouldConnect only ever
                // stops a session id that is still connecting.
                connectSid = -1;
                if (isErrorCode(connectCode)) {
                    devManager.sendErrorToHandler(this, NetDevManager.getCallerName(), connectCode);
                    logError("NetDevManager", connectCode, "IOTC_Connect_ByUID_Parallel(%s, %d)", getDevID(), sid);
                    IOTCAPIs.IOTC_Session_Close(sid); // frees the session id for the next attempt
                    return false;
                }
                sessionId = connectCode;

                // 打印部分调试信息
                String szMode[] = {"P2P", "RELAY", "LAN", "UNKNOW"};
                // Session details are read only for the log. A failed check leaves union null and
                // skips the log.
                St_SInfoEx union = getSessionInfo();
                if (null != union && union.Mode < szMode.length) {
                    // A negative mode is replaced with the last label. For example, mode 1 prints
                    // RELAY and mode -1 prints UNKNOW; modes of 4 or more fail the check above and
                    // are not logged.
                    if (union.Mode < 0) {
                        union.Mode = (byte) (szMode.length - 1);
                    }

                    // The version int is printed as four bytes, most significant first, so
                    // 0x01020304 prints 1.2.3.4.
                    logInfo("NetDevManager", "startMsgDeal() sid=%d, uid: %s, remote:%s:%d, wan:%s:%d, Mode=%s, NAT[%d], RemoteNAT[%d], Relaytype[%d], IOTCVersion[%d.%d.%d.%d], ",
                            sessionId, getDevID(),
                            new String(union.RemoteIP).trim(), union.RemotePort,
                            new String(union.RemoteWANIP).trim(), union.RemoteWANPort,

                            szMode[union.Mode], union.LocalNatType, union.RemoteNatType, union.RelayType,
                            (union.IOTCVersion >> 24) & 0xff, (union.IOTCVersion >> 16) & 0xff, (union.IOTCVersion >> 8) & 0xff, union.IOTCVersion & 0xff
                    );
                }
            }

            // Drops commands queued before this connection, such as the RELOGIN that addDevice
            // queues for a new node, which enqueueCmd accepted only because RELOGIN is allowed
            // offline.
            queueLock.lock();
            cmdQueue.clear();
            queueLock.unlock();

            final int channelID = 0; // 消息通道
            int[] serviceType = new int[1];
            int ioPort = AVAPIs.avClientStart2(sessionId, getUser(), getPass(), 10, serviceType, channelID, new int[1]);
            if (isErrorCode(ioPort)) {
                // A failed login closes the session, so the next attempt starts from a fresh one.
                // A code of -20009 becomes status -4, after which shouldConnect stops retrying.
                IOTCAPIs.IOTC_Session_Close(sessionId);
                sessionId = -1;
                devManager.sendErrorToHandler(this, NetDevManager.getCallerName(), ioPort);
                NetDevManager.logError("NetDevManager", ioPort, "avClientStart2: [%s], sid[%d],  user[%s], pass[%s]", getDevID(), sessionId, getUser(), "******");
                return false;
            } else {
                avIndex = ioPort;
            }
            return true;
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        // 已连接后处理流
        ///////////////////////////////////////////////////////////////////////////////////////

        /// 设置状态码
        public void setStatusCode(int statusCode) {
            // addDevice calls it with 0 to clear a login failure so that shouldConnect retries.
            // sendErrorToHandler and MsgRunnable call it with negative statuses.
            this.statusCode = statusCode;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        public boolean isRunning() {
            return running;
        }

        /// 非必要命令添加到队列(然后通知WorkRunnable处理，如果空闲会创建CmdRunnable线程专门处理)
        public boolean enqueueCmd(Command cmd) {
            // Rejects commands for an offline node, except RELOGIN, and returns false for them. A
            // queued command with the same type and arg is removed and the new one goes to the
            // end. If the queue holds the matching stop (start type plus 4096) with the same arg
            // as a new start, the stop is removed and the start is not added.
            if ( !isOnline() && cmd.type != Command.DN_CMD_RELOGIN ) {
                return false;
            }

            queueLock.lock();

            boolean hasAdd = true;
            Iterator<Command> it = cmdQueue.iterator();
            while(it.hasNext()) {
                Command t_cmd = it.next();
                // A new command replaces any queued one with the same type and arg, so repeated
                // requests never pile up. The boxed arg is compared by value.
                boolean sameArg = t_cmd.arg == null ? cmd.arg == null : t_cmd.arg.equals(cmd.arg);
                if ( t_cmd.type == cmd.type && sameArg ) {
                    it.remove();
                } else if ( t_cmd.type == cmd.type + 4096 && sameArg ) {
                    // 有取消任务抵消添加任务
                    it.remove();
                    hasAdd = false;
                }
            }
            // hasAdd is false only when a queued stop cancelled the new start; the method still
            // returns true in that case.
            if ( hasAdd ) {
                cmdQueue.add(cmd);
                // Wakes the work thread out of waitLock.wait(2000) so it schedules a CmdRunnable
                // at once.
                synchronized(devManager.waitLock) {
                    devManager.waitLock.notify();
                }
            }
            queueLock.unlock();

            return true;
        }

        /// 设置在线状态
        public void setOnline(boolean online) {
            // Clears statusCode and restarts heartbeat timing. onDisconnect calls it when the
            // message loop ends, so a status set inside the loop, such as -6, is back to 0
            // afterwards.
            this.online = online;
            statusCode = 0;
            resetHeartbeat();
        }

        public boolean isOnline() { return online; }

        /// 具有AV能力了
        public boolean isReadyForAv() { return isOnline()&& isOdm6(); }

        /**
         * True after sendErrorToHandler has mapped SDK code -20009 to -4. shouldConnect then stops
         * trying until addDevice resets the status on a credential change.
         */
        public boolean isAuthFailed() {
            if (statusCode == -4 ) return true;
            return false;
        }

        public int getStatusCode() { return statusCode; }

        /**
         * These capability checks read the last capability reply. Without a reply they report
         * false, and devType 3 reports every feature as present regardless of its flags.
         */
        public boolean supportsAudioIn() {
            if(capacity == null) return false;
            if(capacity.devType == 3) return true;
            return capacity.suportAudioIn != 0 ;
        }

        public boolean supportsAudioOut() {
            if(capacity == null) return false;
            if(capacity.devType == 3) return true;
            return capacity.suportAudioOut != 0 ;
        }

        public boolean supportsPtz() {
            if(capacity == null) return false;
            if(capacity.devType == 3) return true;
            return capacity.suportPTZ != 0 ;
        }

        /**
         * True only when supportsPtz holds and devType is at least 3.
         */
        public boolean hasPtzPlus() {
            if (!supportsPtz())
                return false;
            return capacity.devType >= 3;
        }

        public boolean isPanorama() {
            if (null == capacity)
                return false;
            return capacity.devType == 2;
        }

        /**
         * Returns 0 before any capability reply, -1 for a devType other than 2, and otherwise the
         * reported panorama mode.
         */
        public int getPanoramaMode() {
            if (null == capacity)
                return 0;
            if (capacity.devType != 2)
                return -1;
            return capacity.panoramaMode;
        }

        public boolean isOdm6() {
            if (capacity == null || capacity.odmID != 6) return false;
            return true;
        }

        public CppStruct.SMsgAVIoctrlGetCapacityResp getCapacity() {
            return capacity;
        }

        public byte[] getSysInfo() {
            return sysInfo;
        }

        public int getAvIndex() { return avIndex; }
        public void setBusy(boolean busy) { this.busy = busy; }
        public boolean isBusy() { return busy; }
        // Set by the live view while it shows this device's stream.
        public boolean isPlaying() { return playing; }
        public void setPlaying(boolean playing) { this.playing = playing; }

        /// 询问是否有待处理命令
        public boolean hasPendingCmd() {
            // Always false for an offline node, so the work thread schedules no CmdRunnable before
            // login; commands still queued then are cleared by the next connect.
            if (!isOnline())
                return false;
            queueLock.lock();
            boolean f = !cmdQueue.isEmpty();
            queueLock.unlock();
            return f;
        }

        /// 询问是否需要重连
        public boolean shouldConnect() {
            // Decides whether the work thread should start a MsgRunnable. A node that is online,
            // has failed authentication, has reported an unsupported ODM or still runs its message
            // loop is not reconnected. Otherwise a retry is due 5000 ms after lastConnectTime; for
            // example, a failure at t=0 is retried on the first scan at or after t=5000.
            if ( isOnline() || isAuthFailed() || isUnsupportedOdm() || msgRunning )
                return false;
            // While the node is busy, a connect still blocked after 10000 ms is stopped so its
            // MsgRunnable can fail and release the node. busy is read again because that thread
            // may already have cleared it.
            if ( isBusy() ) {
                // 删掉超时没连接上的会话，以尽快开始连接新任务
                if ( connectSid != -1 && (System.currentTimeMillis() - lastConnectTime) >= 10000 )
                    IOTCAPIs.IOTC_Connect_Stop_BySID(connectSid);
                return !isBusy();
            }

            if ( (System.currentTimeMillis() - lastConnectTime) >= 5000 )
                return true;
            return false;
        }

        /// 询问是否需要发心跳
        public boolean needHeartbeat() {
            // Runs on the work thread in each scan and requests at most one heartbeat per 4000 ms.
            // If the previous heartbeat brought no traffic back (heartSeq is still above 0), a
            // RELOGIN is queued instead; for example, a heartbeat sent at t=0 with nothing
            // received by t=4000 triggers a relogin.
            if ( !isOnline() || isBusy() )
                return false;
            long nowTime = System.currentTimeMillis();
            if ( nowTime - lastHeartTime < 4000 )
                return false;
            // Updated before the decision, so a relogin is also queued at most once per 4000 ms.
            lastHeartTime = nowTime;
            if ( heartSeq > 0 ) {
                enqueueCmd(new Command(Command.DN_CMD_RELOGIN));
                logInfo("NetDevManager", "needSendHeart() DN_CMD_RELOGIN");
                return false;
            }
            return true;
        }

        /**
         * Takes one command from the head of the queue and runs it on the CmdRunnable thread.
         * Heartbeats at the head are discarded when more commands follow: [HB, HB, PTZ] runs only
         * the PTZ, while [HB] runs the heartbeat.
         */
        public void processCmd() {
            if (!isOnline()) return;

            Command cmd = null;
            queueLock.lock();
            while ( !cmdQueue.isEmpty() ) {
                cmd = cmdQueue.remove(0);
                if ( cmd.type != Command.DN_CMD_HARTBEAT || cmdQueue.isEmpty() ) {
                    break;
                }
            }
            queueLock.unlock();

            if (null == cmd) return;

            // These commands send arg as the message code and payload as the body on the message
            // channel; their replies arrive in MsgRunnable.
            switch(cmd.type) {
                case Command.DN_CMD_SENDMSG:
                case Command.DN_CMD_IOCTRL_SEND:
                case Command.DN_CMD_PTZ:
                case Command.DN_CMD_FILE_SEARCH:
                case Command.DN_CMD_REPLAY_START:
                case Command.DN_CMD_STREAM_CTRL:
                    sendIoMsg((int) cmd.arg, (byte[]) cmd.payload);
                    return;
                case Command.DN_CMD_HARTBEAT:
                    // 单纯心跳处理，WorkRunnable中已启动超时检测
                    CppStruct.SMsgAVIoctrlHeartbeatReq heart = new CppStruct.SMsgAVIoctrlHeartbeatReq();
                    // heartSeq becomes nonzero here, and only received traffic resets it;
                    // needHeartbeat checks exactly that.
                    heart.seqNo = ++heartSeq;
                    heart.timeStamp = (int)System.currentTimeMillis();
                    sendIoMsg(2192, CppStruct.toBuffer(heart));
                    return;
                case Command.DN_CMD_RELOGIN: // 重新登录
                    lastConnectTime = 0; // 强制开始新连接
                    // stopMsgLoop blocks this thread until onDisconnect has closed the session.
                    // Because lastConnectTime is now 0, the work thread reconnects once this
                    // CmdRunnable has cleared busy.
                    if (isOnline()) stopMsgLoop();
                    return;
            }

            // 已连接后命令处理
            if (null == stream) return;
            switch(cmd.type) {
                // Attaches the ReplayListener from payload and starts the live stream numbered by
                // arg; startStream first waits for any running stream to stop.
                case Command.DN_CMD_AV_START: { // 只分配当前通道
                    stream.replayCallback = (ReplayListener) cmd.payload;
                    stream.startStream((int)cmd.arg);
                } return;
                // Both stops clear the callback before waiting, so the stopped stream ends without
                // calling onReplayEnd.
                case Command.DN_CMD_AV_STOP:
                case Command.DN_CMD_REPLAY_STOP: { // 只分配当前通道
                    stream.replayCallback = null;
                    stream.waitStop();
                } return;
                case Command.DN_CMD_SPEAK_START: {
                    if (!stream.talking) { // 若在对讲，需要先停止
                        new Thread(new StreamChannel.TalkRunnable(stream),
                                String.format("TalkRunnable(id=%s, ch=%d)", getDevID(), stream.getChannel())).start();
                    }
                } return;
                // TalkRunnable checks this flag after each receive call, then sends the talk stop
                // and closes its channel.
                case Command.DN_CMD_SPEAK_STOP: {
                    stream.talking = false; // 只需要修改标识
                } return;
                case Command.DN_CMD_CHANNEL_MSG: {
                    // Sends on the stream's handle, which for the live stream is the message
                    // channel itself.
                    stream.sendCtrlMsg((int) cmd.arg, (byte[]) cmd.payload);
                } return;
                default:
                    break;
            }
        }

        /**
         * Blocks the calling thread, polling every 50 ms: first until the video thread has
         * released the stream handle, then until onDisconnect has closed the session. If no
         * session is open, it returns after the stream check.
         */
        private void stopMsgLoop() {
            stream.waitStop(); // 等待视频线程退出
            while( sessionId != -1 ) { // 等待会话线程退出
                if ( msgRunning )
                    msgRunning = false;
                sleepMs(50);
            }
        }

        /**
         * Returns a fresh session snapshot from the SDK, or null when no session is held or the
         * check fails.
         */
        public St_SInfoEx getSessionInfo() {
            if (sessionId == -1) return null;
            St_SInfoEx unionTmp = new St_SInfoEx();

            if (isErrorCode(IOTCAPIs.IOTC_Session_Check_Ex(sessionId, unionTmp)))
                return null;
            return unionTmp;
        }

        /**
         * Connects the node, then reads control replies on the message channel until told to stop
         * or the link fails. It first asks for capabilities (2176). Only the capability reply
         * (2177) marks the node online and posts a successful login, so a login counts as done
         * only once the device has answered. Other replies go to the search and replay listeners
         * or to DataListener through the Handler.
         */
        private static class MsgRunnable implements Runnable {

            private DeviceNode deviceNode;

            public MsgRunnable(DeviceNode deviceNode) {
                this.deviceNode = deviceNode;
                // busy is set on the work thread before the pool runs the task, so the next pass
                // cannot schedule a second MsgRunnable for this node. It stays true during connect,
                // so no CmdRunnable is scheduled either.
                this.deviceNode.busy = true;
            }

            @Override
            public void run() {
                Thread.currentThread().setName(String.format("MsgRunnable(id = %s)", deviceNode.getDevID()));

                // 先连接
                if (!deviceNode.connect()) {
                    deviceNode.lastConnectTime = System.currentTimeMillis(); // 连接失败，延迟重连
                    // Clearing busy lets the work thread schedule the retry once 5000 ms have
                    // passed.
                    deviceNode.busy = false;
                    return;
                }
                // Heartbeat timing restarts so the first check waits a full 4000 ms after login.
                deviceNode.resetHeartbeat();
                deviceNode.busy = false; // 连接完成，进入监听状态

                deviceNode.msgRunning = true;

                byte[] data = new byte[2048];
                int[] ioType = new int[1];
                boolean while_flag = true;

                deviceNode.sendIoMsg(2176, null); // 获取设备能力

                // The loop condition is checked each time a receive call returns, so clearing
                // msgRunning or interrupting the thread ends the loop after the current receive.
                while(while_flag && deviceNode.msgRunning && !Thread.currentThread().isInterrupted()) {
                    int ret = AVAPIs.avRecvIOCtrl(deviceNode.avIndex, ioType, data, 2048, 300);
                    if ( ret >= 0 ) {
                        // Any reply proves the link is alive and clears the unanswered heartbeat
                        // count.
                        deviceNode.resetHeartbeat();
                        switch( ioType[0] ) {

                            case 2177: { // 设备能力应答
                                InputStream is = new ByteArrayInputStream(data, 0, ret);
                                // The reply is parsed little-endian from only the ret bytes
                                // actually received.
                                BinaryInput bi = BinaryReader.open(is, ByteOrder.LITTLE_ENDIAN);

                                deviceNode.capacity = CppStruct.readObj(bi, CppStruct.SMsgAVIoctrlGetCapacityResp.class);
                                // A device reporting another ODM id gets status -6 and the loop
                                // ends. While capacity stays set, isUnsupportedOdm keeps
                                // shouldConnect from reconnecting it.
                                if ( deviceNode.isUnsupportedOdm() ) {
                                    deviceNode.setStatusCode(-6);
                                    while_flag = false;
                                    break;
                                }

                                // For devType 2 the reply carries 256 more bytes after the
                                // capability struct; a short read leaves sysInfo null.
                                if ( deviceNode.capacity.devType == 2) {
                                    deviceNode.sysInfo = new byte[256];
                                    try {
                                        if ( is.read(deviceNode.sysInfo) != 256 )
                                            deviceNode.sysInfo = null;
                                    } catch (IOException e) {
                                        deviceNode.sysInfo = null;
                                    }
                                } else {
                                    deviceNode.sysInfo = null;
                                }

                                // getDevById and enqueueCmd accept the device only from this
                                // point, after its capability reply has been accepted.
                                deviceNode.online = true;
                                Intent intent = new Intent();
                                intent.putExtra("succ", true);
                                sendToHandler(201, deviceNode.getDevID(), intent);

                                break;
                            }
                            // Record search replies for searchRecordFile consist of a header
                            // followed by count event records. Parsing stops at the first record
                            // that cannot be read, each reply is delivered as one batch, and
                            // endflag 1 closes the search. With no listener the reply is dropped.
                            case 793: {
                                InputStream is = new ByteArrayInputStream(data, 0, ret);
                                BinaryInput bi = BinaryReader.open(is, ByteOrder.LITTLE_ENDIAN);
                                CppStruct.SMsgAVIoctrlListEventResp result = CppStruct.readObj(bi, CppStruct.SMsgAVIoctrlListEventResp.class);
                                if ( deviceNode.searchListener == null ) break;

                                ArrayList<CppStruct.SAvEvent> list = new ArrayList<>();
                                for( int i = 0; i < result.count; ++i) {
                                    CppStruct.SAvEvent event = CppStruct.readObj(bi, CppStruct.SAvEvent.class);
                                    if ( event == null )  break;
                                    list.add(event);
                                }
                                deviceNode.searchListener.onSearchResult(list);

                                if ( result.endflag == 1 ) { // 数据接收结束
                                    deviceNode.searchListener.onSearchEnd();
                                }
                                break;
                            }
                            // Same layout as above for getRecordDateList replies, delivered to
                            // replayListener instead.
                            case 2195: {
                                InputStream is = new ByteArrayInputStream(data, 0, ret);
                                BinaryInput bi = BinaryReader.open(is, ByteOrder.LITTLE_ENDIAN);
                                CppStruct.SMsgAVIoctrlListEventResp result = CppStruct.readObj(bi, CppStruct.SMsgAVIoctrlListEventResp.class);
                                if ( deviceNode.replayListener == null ) break;

                                ArrayList<CppStruct.SAvEvent> list = new ArrayList<>();
                                for( int i = 0; i < result.count; ++i) {
                                    CppStruct.SAvEvent event = CppStruct.readObj(bi, CppStruct.SAvEvent.class);
                                    if ( event == null )  break;
                                    list.add(event);
                                }
                                deviceNode.replayListener.onSearchResult(list);

                                if ( result.endflag == 1 ) { // 数据接收结束
                                    deviceNode.replayListener.onSearchEnd();
                                }
                                break;
                            }
                            case 795: // 回放控制应答
                            {
                                CppStruct.SMsgAVIoctrlPlayRecordResp result = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlPlayRecordResp.class);
                                if (result == null) {
                                    Log.e("NetDevManager", "run: resp is empty");
                                    break;
                                }
                                // replayStop clears replayRef, so control replies that arrive
                                // after it are ignored.
                                if ( deviceNode.replayRef == null )
                                    break;
                                // Command 16 answers a replay start. A negative result ends the
                                // replay with onReplayEnd(0); otherwise result is the channel on
                                // which VideoRunnable opens the replay stream. Command 7 ends the
                                // replay with onReplayEnd(1).
                                switch(result.command) {
                                    case 16: { // 开始回放
                                        if ( result.result < 0  ) {
                                            logError("NetDevManager", result.result, "AVIOCTRL_RECORD_PLAY_START error devid=%s, ch=%d",
                                                    deviceNode.getDevID(), deviceNode.replayRef.get().getChannel() );
                                            StreamChannel channel = deviceNode.replayRef.get();
                                            if ( channel != null && channel.replayCallback != null ) {
                                                channel.replayCallback.onReplayEnd(0);
                                            }
                                            break;
                                        }

                                        // The replay stream runs on its own handle, opened inside
                                        // VideoRunnable on channel result.result, not on avIndex.
                                        new Thread(new StreamChannel.VideoRunnable(deviceNode.replayRef.get(), result.result),
                                                String.format("VideoRunnable(id=%s, ch=%d, replay)", deviceNode.getDevID(), deviceNode.replayRef.get().getChannel())).start();
                                    } break;

                                    case 7: { // 回放结束
                                        StreamChannel channel = deviceNode.replayRef.get();
                                        if ( channel != null && channel.replayCallback != null ) {
                                            channel.replayCallback.onReplayEnd(1);
                                        }
                                    } break;
                                    default:
                                        logInfo("NetDevManager", "IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP devid=%s, ch=%d, unknow msgcode: %d ",
                                                deviceNode.getDevID(), deviceNode.replayRef.get().getChannel(), result.command );
                                        break;
                                }
                                break;
                            }

                            // 应答无需处理
                            case 801:
                            case 2193:
                            {
                            } break;
                            // 透传给上层的消息
                            case 785:
                            case 787:
                            case 817:
                            case 819:
                            case 833:
                            case 835:
                            case 865:
                            case 867:
                            case 881:
                            case 883:
                            case 897:
                            case 929:
                            case 945:
                            case 2071:
                            case 2073:
                            case 2131:
                            case 2135:
                            case 2179:
                            case 2181:
                            case 2183:
                            case 2185:
                            case 2187:
                            case 2189:
                            {
                                Intent intent = new Intent();
                                // Copies only ret bytes, because data is refilled by the next
                                // receive while the Handler runs later on the main thread.
                                byte[] bytes = new byte[ret];
                                System.arraycopy(data, 0, bytes, 0, ret);
                                intent.putExtra("msgType", ioType[0]);
                                intent.putExtra("body", bytes);

                                sendToHandler(101, deviceNode.getDevID(), intent);
                            } break;
                            default:
                                logInfo("NetDevManager", "avRecvIOCtrl(unknow msgcode=0x%x) = %d, devID=%s", ioType[0], ret, deviceNode.getDevID());
                                break;
                        }
                    } else { // 接收失败
                        // Only these three codes end the loop; any other negative code just
                        // repeats the receive.
                        if (ret == -20010 || ret == -20015 || ret == -20016) {
                            logError("NetDevManager", ret,"MsgRunnable() exit, devID=%s", deviceNode.getDevID());
                            while_flag = false;
                        }
                    }

                } // end while
                // Runs on every exit, including the unsupported-device case, so the handles are
                // released and a failed login is posted.
                deviceNode.onDisconnect();
                logInfo("NetDevManager", "MsgRunnable() exit, devID=%s", deviceNode.getDevID());
            }
        }

        /**
         * Tears down in a fixed order: clear the loop flag, mark the node offline and post login
         * false, stop the message channel, then close the session. Setting sessionId to -1 last is
         * what releases a thread blocked in stopMsgLoop.
         */
        private void onDisconnect() {
            msgRunning = false;
            setOnline(false);
            Intent intent = new Intent();
            intent.putExtra("succ", false);
            sendToHandler(201, getDevID(), intent);

            if ( avIndex != -1 ) {
                AVAPIs.avClientStop(avIndex);
                avIndex = -1;
            }
            if ( sessionId != -1 ) {
                IOTCAPIs.IOTC_Session_Close(sessionId);
                sessionId = -1;
            }
        }
    }// end DeviceNode{}

    /**
     * One video channel of a device. ioHandle -1 means idle; a live stream borrows the node's
     * message channel handle, while a replay opens its own. VideoRunnable owns the stream and
     * starts AudioRunnable, plus ReplayMsgRunnable for replays; all of them stop when running is
     * cleared. VideoRunnable sets ioHandle back to -1 on exit, which is what waitStop waits for.
     */
    public static class StreamChannel {
        private DeviceNode device;
        private int ioHandle;
        private int channel; // 通道号
        private boolean running;
        /**
         * Set by replayPause and cleared by replaySeek. While it is set, VideoRunnable does not
         * treat 20000 ms without frames as a failure.
         */
        private boolean paused;
        /**
         * Live stream number last requested by startStream; VideoRunnable copies it into the stop
         * message.
         */
        private int streamNo;
        /**
         * Replay time a seek targets. Frames are dropped until one reaches it, and then it goes
         * back to 0.
         */
        private long seekTime;

        /**
         * True while a talk session is active. TalkRunnable sets it; SPEAK_STOP or the end of the
         * video stream clears it.
         */
        private boolean talking;

        /**
         * Receives frames and codec parameters from the video and audio threads. openAvStream and
         * replayStart set it, and stopAvStream clears it.
         */
        public FrameListener frameListener = null;
        /**
         * Cleared by stopAvStream, by the AV and replay stops, and by ReplayMsgRunnable after it
         * notifies, so the callback is not called again after a stop.
         */
        public ReplayListener replayCallback;

        // 码率计算
        private long byteCount;
        /**
         * Byte count and start time of the current bitrate window. The video and audio threads
         * both add to byteCount, and getBitrate starts a new window.
         */
        private long lastTime;

        /**
         * Asks the stream threads to stop, then blocks, polling every 50 ms, until VideoRunnable's
         * exit sets ioHandle to -1. It returns at once when the channel is idle.
         */
        public void waitStop() {
            while( ioHandle != -1 ) {
                if (running)
                    running = false;
                sleepMs(50);
            }
        }

        /**
         * Sends a control message for this channel. For the live stream the handle equals avIndex,
         * so the message goes through sendIoMsg; otherwise it goes out on the replay handle.
         */
        private boolean sendCtrlMsg(int msgCode, byte[] data) {
            if (ioHandle == -1)
                return false;

            // 与消息通道共用时直接走消息通道
            if (ioHandle == device.avIndex) {
                return device.sendIoMsg(msgCode, data);
            }

            if ( data == null ) data = new byte[0];
            logInfo("NetDevManager", "sendCtrlMsg.avSendIOCtrl(ID=%s, handle=%x, msgCode=0x%x, ch=%d, length=%d)", device.getDevID(), ioHandle, msgCode, getChannel(), data.length);
            int ret = AVAPIs.avSendIOCtrl(ioHandle, msgCode, data, data.length);
            if (isErrorCode(ret)) {
                logError("NetDevManager", ret, "sendCtrlMsg.avSendIOCtrl(ID=%s, handle=%x, msgCode=0x%x, ch=%d, length=%d)", device.getDevID(), ioHandle, msgCode, getChannel(), data.length);
                return false;
            }
            return true;
        }

        public int getChannel() { return channel; }

        public StreamChannel(DeviceNode device, int channel) {
            this.channel = channel;
            this.ioHandle = -1;
            this.device = device;
            streamNo = 0;
            talking = false;
            running = false;

            byteCount = 0;
            lastTime = 0;
        }

        /**
         * Applies only while a stream handle is open: locally buffered frames are discarded and
         * VideoRunnable starts dropping frames before seekTime. With no handle, the seek time is
         * ignored.
         */
        public void setSeekTime(long seekTime) {
            if (ioHandle != -1 ) {
                AVAPIs.avClientCleanLocalBuf(ioHandle);
                this.seekTime = seekTime;
            }
        }

        /**
         * Starts a live stream on the node's message channel. It waits for any previous stream to
         * stop, sends the start request (511), queues the stream quality request and then spawns
         * VideoRunnable. It returns false, leaving the channel idle, when there is no channel or
         * the start cannot be sent.
         */
        public boolean startStream(int streamNo) {
            waitStop(); // 先停止旧的
            ioHandle = device.getAvIndex(); // 获取视频通道
            if (ioHandle == -1 )
                return false;

            logInfo("NetDevManager", "startAVDataDeal()  [%s], sid[%d], ch:%d, ioport:%d",
                    device.getDevID(), device.sessionId, getChannel(), ioHandle);

            this.streamNo = streamNo;

            // 发送起流命令
            CppStruct.SMsgAVIoctrlAVStream start = new CppStruct.SMsgAVIoctrlAVStream();
            start.channel = getChannel();
            start.streamNo = (byte) this.streamNo;
            // Audio is requested only if the capability reply says the device has audio input.
            start.sendAudio = (byte) (device.supportsAudioIn() ? 1 : 0);

            if (!sendCtrlMsg(511, CppStruct.toBuffer(start))) { // 发送起流消息
                ioHandle = -1;
                if (talking)
                    talking = false;
                return false;
            }

            // 设置码流
            CppStruct.SMsgAVIoctrlSetStreamCtrlReq ctrlReq = new CppStruct.SMsgAVIoctrlSetStreamCtrlReq();
            ctrlReq.channel = getChannel();
            ctrlReq.streamNo = (byte) this.streamNo;
            // Stream 1 asks for quality 2 and any other stream for quality 1. The request is
            // queued with arg 800, so it replaces an unsent earlier quality request but not a
            // queued replay control, which uses arg 794.
            ctrlReq.quality = (byte) (this.streamNo == 1 ? 2 : 1);
            device.enqueueCmd(new Command(Command.DN_CMD_STREAM_CTRL, 800, CppStruct.toBuffer(ctrlReq)));

            byteCount = 0;
            // Opens a new bitrate window for the new stream.
            lastTime = System.currentTimeMillis();

            new Thread(new VideoRunnable(this, -1),
                    String.format("VideoRunnable(id=%s, ch=%d)", device.getDevID(), getChannel())).start();

            return true;
        }

        /// 估算当前码率(KB/s)
        public float getBitrate() {
            if (ioHandle == -1 )
                return 0f;

            long now = System.currentTimeMillis();
            // After a full second, it returns KB per second with two decimals and starts a new
            // window: 256000 bytes over 2000 ms give 256000*100*1000/2000/1024 = 12500, returned
            // as 125.0. Within the first second it returns the raw KB seen so far, so 51200 bytes
            // give 50.0.
            long elapsed = now - lastTime;
            int bitrate;
            if (elapsed >= 1000) {
                bitrate = (int) (((byteCount * 100L * 1000L / elapsed)) / 1024L);
                lastTime = now; // 超过周期才清0
                byteCount = 0;  // 在视频线程中添加
            } else {
                bitrate = (int) ((byteCount * 100L) / 1024L);
            }
            return (float)bitrate / 100f;
        }

        /**
         * Receives video frames for one channel until running is cleared, the link fails, or 20000
         * ms pass without data. replayIndex -1 means live on the existing handle; any other value
         * is the replay channel, on which it logs in a new AV client and starts ReplayMsgRunnable.
         * Frames are delivered from the first key frame after a start, a codec change or a seek.
         */
        private static class VideoRunnable implements Runnable {
            private StreamChannel deviceNode;
            private int replayIndex;

            public VideoRunnable(StreamChannel deviceNode, int replayIndex) {
                this.deviceNode = deviceNode;
                this.replayIndex = replayIndex;
            }

            @Override
            public void run() {
                // Frames are received into this 1 MiB buffer, and fir receives the 24-byte frame
                // header that is parsed as FrameInfo.
                byte[] data = new byte[1 * 1024 * 1024];
                byte[] fir = new byte[24];
                int[] size = new int[1];
                int[] outBufSize = new int[1];
                int[] outFrameSize = new int[1];
                int[] outFrameInfoSize = new int[1];

                int avIndex;
                short videoCodec = 0;
                int lastUtcTime = 0;
                boolean waitIFrame = true; // 等待关键帧
                boolean isLiveStream = (-1 == this.replayIndex);

                // Built up front with the same channel, stream number and audio flag as the start
                // request, so the stop matches it.
                CppStruct.SMsgAVIoctrlAVStream stopMsg = new CppStruct.SMsgAVIoctrlAVStream(); // 实时流停止消息

                if (isLiveStream) {
                    stopMsg.channel = deviceNode.getChannel();
                    stopMsg.streamNo = (byte) deviceNode.streamNo;
                    stopMsg.sendAudio = (byte) (deviceNode.device.supportsAudioIn() ? 1 : 0);
                } else { // 开启回放（登录已经在MsgRunnable中处理）
                    int[] authResult = new int[1];

                    // Unlike the login in connect, this one uses the replay channel and passes {1}
                    // as the last argument.
                    avIndex = AVAPIs.avClientStart2(deviceNode.device.sessionId, deviceNode.device.getUser(),
                            deviceNode.device.getPass(), 10, authResult, this.replayIndex, new int[]{1}); // 注意参数
                    if (isErrorCode(avIndex)) {
                        deviceNode.device.devManager.sendErrorToHandler(deviceNode.device, NetDevManager.getCallerName(), avIndex);
                        logError("NetDevManager", avIndex, "avClientStart2: [%s], sid[%d],  user[%s], pass[%s], replay avindex:%d", deviceNode.device.getDevID(), deviceNode.device.sessionId, deviceNode.device.getUser(), "******", this.replayIndex);

                        // A failed replay login ends the replay with result 0 and starts no
                        // threads.
                        if (deviceNode.replayCallback != null)
                            deviceNode.replayCallback.onReplayEnd(0); // 异常结束

                        return;
                    }
                    // Assigned before ReplayMsgRunnable is built, because that runnable captures
                    // this handle to tell its own replay apart from a later one.
                    deviceNode.ioHandle = avIndex; // 回放流
                    deviceNode.paused = false;
                    deviceNode.seekTime = 0;

                    // 回放流单独开线程接收控制消息
                    // The thread loops only while running is set, so running is set before it starts.
                    deviceNode.running = true;
                    new Thread(new ReplayMsgRunnable(deviceNode), String.format("ReplayMsgRunnable(id=%s, ch=%d)", deviceNode.device.getDevID(), deviceNode.getChannel())).start();
                }

                // Must be true before AudioRunnable starts, since its loop runs only while running
                // is set.
                deviceNode.running = true;

                // 开启一个线程，接收音频
                new Thread(new AudioRunnable(deviceNode, (isLiveStream)),
                        String.format("AudioRunnable(id=%s, ch=%d)", deviceNode.device.getDevID(), deviceNode.getChannel())).start();

                // Time of the last received frame, used for the 20000 ms no-data limit.
                long lastDataTime = System.currentTimeMillis();
                boolean sendStop = true; // 退出时是否通知设备停止
                while (!Thread.currentThread().isInterrupted() && deviceNode.running) {
                    int ret = AVAPIs.avRecvFrameData2(deviceNode.ioHandle, data,
                            1 * 1024 * 1024, size, outBufSize, fir,
                            24, outFrameSize,
                            outFrameInfoSize);
                    if (ret >= 0) {
                        lastDataTime = System.currentTimeMillis();
                        // A frame counts as traffic, so a running live stream keeps needHeartbeat
                        // from queuing a relogin.
                        deviceNode.device.resetHeartbeat();
                        CppStruct.FrameInfo info = CppStruct.fromBuffer(fir, CppStruct.FrameInfo.class);
                        // Counted before the channel and listener checks, so the bitrate also
                        // covers frames that are not delivered.
                        deviceNode.byteCount += ret;

                        // 判断通道号
                        if (info.cam_index != deviceNode.getChannel() || deviceNode.frameListener == null)
                            continue;

                        // 拖动后丢弃到达seek位置之前的帧
                        if (!isLiveStream && deviceNode.seekTime > 0) {
                            // During a seek, a frame is dropped unless it is at or after seekTime
                            // and at least 30 apart in utctime from the last delivered frame. With
                            // seekTime 1000 and a last frame at 900, a frame at 950 is dropped and
                            // one at 1005 is kept, which clears the seek and waits for a key
                            // frame.
                            if (Math.abs(info.utctime - lastUtcTime) < 30 || info.utctime < deviceNode.seekTime)
                                continue;
                            deviceNode.seekTime = 0;
                            waitIFrame = true;
                        }
                        lastUtcTime = info.utctime;

                        // 检查编码改变
                        if ( videoCodec != info.codec_id ) {
                            videoCodec = info.codec_id;
                            // Only codes 78 and 80 announce a codec (H.264 and H.265); frames with
                            // other codes are passed on without new parameters.
                            switch (videoCodec) {
                                case 78: {
                                    deviceNode.frameListener.onVideoParams(AVPlaySDK.QF_CODEC_H264_HI, 0, 0, 0, 0);
                                } break;
                                case 80: {
                                    deviceNode.frameListener.onVideoParams(AVPlaySDK.QF_CODEC_H265, 0, 0, 0, 0);
                                } break;
                                default:
                                    break;
                            }
                            // Any codec change, including the first frame, waits again for a key
                            // frame before delivering.
                            waitIFrame = true;
                        }

                        // 从关键帧开始送出
                        if (waitIFrame) {
                            // flags 1 marks a key frame, and frames are delivered only from one
                            // onward.
                            if (info.flags == 1) {
                                waitIFrame = false;
                            } else {
                                logInfo("NetDevManager", "VideoRunnable().avRecvFrameData2() = %d, devID=%s, ch=%d, org size=%d, not IPC_FRAME_FLAG_IFRAME",
                                        ret, deviceNode.device.getDevID(), deviceNode.getChannel(), size[0]);
                                continue;
                            }
                        }

                        // 时间戳处理
                        long timeval = toUnsigned32(info.timestamp);
                        if (!isLiveStream) {
                            timeval = timeval | (toUnsigned32(info.utctime) << 32);
                        }
                        // typeMain 0 marks video and typeSub 1 a key frame. The same buffer is
                        // refilled by the next receive.
                        deviceNode.frameListener.onFrame(data, ret, 0, (info.flags == 1)?1:0, timeval);
                    } else {
                        if (ret == -20012) { // 数据未就绪
                            // Without frames for 20000 ms the stream ends, unless it is paused, in
                            // which case the timer restarts.
                            if (System.currentTimeMillis() - lastDataTime > 20000) {
                                if ( deviceNode.paused ) {
                                    lastDataTime = System.currentTimeMillis();
                                    continue;
                                }
                                logError("NetDevManager", 0, "VideoRunnable().avRecvFrameData2(), devID=%s, ch=%d, 超时没数据",
                                        deviceNode.device.getDevID(), deviceNode.getChannel() );
                                break;
                            }
                            // sleepMs returns false when interrupted, which also ends the loop.
                            if (!sleepMs(5)) break;
                        } else if (ret == -20010 || ret == -20015 || ret == -20016) {
                            logError("NetDevManager", ret, "VideoRunnable().avRecvFrameData2() exit, devID=%s, ch=%d",
                                    deviceNode.device.getDevID(), deviceNode.getChannel() );
                            // The link is gone, so no stop message is sent on exit.
                            sendStop = false;
                            break;
                        } else if (ret == -20014) {
                            logInfo("NetDevManager", "VideoRunnable().avRecvFrameData2() AV_ER_LOSED_THIS_FRAME, devID=%s, ch=%d",
                                    deviceNode.device.getDevID(), deviceNode.getChannel());
                        } else if (ret == -20013) {
                            logInfo("NetDevManager", "VideoRunnable().avRecvFrameData2() AV_ER_INCOMPLETE_FRAME, devID=%s, ch=%d",
                                    deviceNode.device.getDevID(), deviceNode.getChannel());
                        } else {
                            logInfo("NetDevManager", "VideoRunnable().avRecvFrameData2() = %d, devID=%s, ch=%d, org size=%d > %d",
                                    ret, deviceNode.device.getDevID(), deviceNode.getChannel(), size[0], 1048576);
                        }
                    }
                } // end while

                // Cleared first so that the audio thread, and for replays ReplayMsgRunnable, stop
                // as well.
                deviceNode.running = false;

                if (isLiveStream) {
                    // 正常结束通知
                    if (sendStop) {
                        deviceNode.sendCtrlMsg(767, CppStruct.toBuffer(stopMsg));
                        // Buffered data on the shared handle is cleaned before the handle is
                        // released.
                        AVAPIs.avClientCleanBuf(deviceNode.ioHandle);
                    }
                    // Releasing the handle unblocks waitStop. The live handle is the message
                    // channel, so it is not stopped here.
                    deviceNode.ioHandle = -1;
                    if (deviceNode.talking)
                        deviceNode.talking = false; // 对讲线程退出
                } else {
                    // 通知设备停止回放
                    if (sendStop) {
                        CppStruct.SMsgAVIoctrlPlayRecord stop = new CppStruct.SMsgAVIoctrlPlayRecord();
                        stop.channel = deviceNode.getChannel();
                        stop.command = 1;
                        // The replay stop goes out on the message channel (794, command 1),
                        // because the replay handle is about to close.
                        deviceNode.device.sendIoMsg(794, CppStruct.toBuffer(stop));
                    }

                    // Only a replay handle of its own is stopped, never the message channel.
                    if (deviceNode.ioHandle != -1 && deviceNode.ioHandle != deviceNode.device.avIndex) {
                        AVAPIs.avClientStop(deviceNode.ioHandle); // 回放结束
                    }
                    deviceNode.ioHandle = -1; // 回放流
                }

                // 停止通知
                if ( deviceNode.replayCallback != null )
                    deviceNode.replayCallback.onReplayEnd(isLiveStream?0:1);

                logInfo("NetDevManager", "VideoRunnable() exit, devID=%s, ch=%d, liveStream:%s",
                        deviceNode.device.getDevID(), deviceNode.getChannel(), String.valueOf(isLiveStream));
            } // end run()
        } // end VideoRunnable{}

        /**
         * Receives audio frames on the stream's handle while running is set. It reports codec
         * parameters whenever the codec code changes and passes each frame on as typeMain 1. It
         * sends no stop messages; VideoRunnable handles teardown.
         */
        private static class AudioRunnable implements Runnable {
            private StreamChannel deviceNode;
            private boolean isLiveStream;

            public AudioRunnable(StreamChannel deviceNode, boolean isLiveStream) {
                this.deviceNode = deviceNode;
                this.isLiveStream = isLiveStream;
            }

            @Override
            public void run() {
                byte[] fir = new byte[24];
                byte[] data = new byte[10 * 2048];
                int[] size = new int[1];
                int ret;

                short audioCodec = 0;
                while (!Thread.currentThread().isInterrupted() && deviceNode.running) {
                    ret = AVAPIs.avRecvAudioData(deviceNode.ioHandle, data,
                            data.length, fir, 24,
                            size);
                    if (ret >= 0) {
                        CppStruct.FrameInfo info = CppStruct.fromBuffer(fir, CppStruct.FrameInfo.class);
                        // Audio bytes are added to the same counter as video, so getBitrate
                        // reports both together.
                        deviceNode.byteCount += ret;

                        if (info.cam_index != deviceNode.getChannel() || deviceNode.frameListener == null ) continue;

                        // 检查编码改变
                        if ( audioCodec != info.codec_id ) {
                            audioCodec = info.codec_id;
                            int codec;
                            // Codec codes not listed here are reported as codec 0.
                            switch (audioCodec) {
                                case 140: {
                                    codec = AVPlaySDK.QF_CODEC_PCM;
                                } break;
                                case 143: {
                                    codec = AVPlaySDK.QF_CODEC_G726;
                                } break;
                                case 136: {
                                    codec = AVPlaySDK.QF_CODEC_AAC;
                                } break;
                                case 137: {
                                    codec = AVPlaySDK.QF_CODEC_G711U;
                                } break;
                                case 138: {
                                    codec = AVPlaySDK.QF_CODEC_G711A;
                                } break;
                                default:
                                    codec = 0;
                                    break;
                            }

                            // flags packs the format: bit 1 gives 16 or 8 bits, bit 0 gives stereo
                            // or mono, and the bits from 2 up select the sample rate, with 8000 Hz
                            // for unlisted values. For example, flags 14 gives 16 bits, mono and
                            // index 3, which is 16000 Hz.
                            int bit = (info.flags >> 1) & 0x1;
                            int bits =  ((bit==1)?16:8);

                            int channel = info.flags & 0x1;
                            channel = (channel == 1)?2:1;

                            bit  = (info.flags >> 2);
                            int sample;
                            switch (bit) {
                                case 3: {
                                    sample = 16000;
                                } break;
                                case 5: {
                                    sample = 24000;
                                } break;
                                case 6: {
                                    sample = 32000;
                                } break;
                                case 7: {
                                    sample = 44100;
                                } break;
                                case 8: {
                                    sample = 48000;
                                } break;
                                default:
                                    sample = 8000;
                                    break;
                            }

                            // Audio parameters use the video-parameters callback with video codec
                            // 0.
                            deviceNode.frameListener.onVideoParams(0, codec, sample, channel, bits);
                        }

                        long timeval = toUnsigned32(info.timestamp);
                        if (!isLiveStream) {
                            timeval = timeval | (toUnsigned32(info.utctime) << 32);
                        }
                        // typeMain 1 marks audio, and typeSub is 0 for every audio frame.
                        deviceNode.frameListener.onFrame(data, ret, 1, 0, timeval);
                    } else {
                        if (ret == -20012) { // 数据未就绪
                            // Unlike video, audio has no no-data limit and simply retries.
                            if (!sleepMs(5)) break;
                        } else if (ret == -20010 || ret == -20015 || ret == -20016) {
                            logError("NetDevManager", ret, "AudioRunnable().avRecvAudioData() exit, devID=%s, ch=%d",
                                    deviceNode.device.getDevID(), deviceNode.getChannel() );
                            break;
                        } else if (ret == -20014) {
                            logInfo("NetDevManager", "AudioRunnable().avRecvAudioData() AV_ER_LOSED_THIS_FRAME, devID=%s, ch=%d",
                                    deviceNode.device.getDevID(), deviceNode.getChannel() );
                        }
                        else if (ret == -20013) {
                            logInfo("NetDevManager", "AudioRunnable().avRecvAudioData() AV_ER_INCOMPLETE_FRAME, devID=%s, ch=%d",
                                    deviceNode.device.getDevID(), deviceNode.getChannel() );
                        } else {
                            logInfo("NetDevManager", "AudioRunnable().avRecvAudioData() = %d, devID=%s, ch=%d, org size= > %d",
                                    ret, deviceNode.device.getDevID(), deviceNode.getChannel(), data.length);
                        }
                    }
                }
                logInfo("NetDevManager", "AudioRunnable() exit, devID=%s, ch=%d", deviceNode.device.getDevID(), deviceNode.getChannel() );

            } // end run()
        } // end AudioRunnable

        /**
         * Reads control replies on the replay handle. It ends the replay when the device reports
         * the end (795 with command 7) or the link fails, and stops as soon as running is cleared
         * or the channel holds another handle.
         */
        public static class ReplayMsgRunnable implements Runnable {
            private StreamChannel deviceNode;
            // This replay's own handle: once the channel holds another one, its replay is over.
            private final int ioHandle;
            public ReplayMsgRunnable(StreamChannel deviceNode) {
                this.deviceNode = deviceNode;
                this.ioHandle = deviceNode.ioHandle;
            }

            @Override
            public void run() {
                byte[] data = new byte[2048];
                int[] ioType = new int[1];

                while(!Thread.currentThread().isInterrupted() && deviceNode.running && deviceNode.ioHandle == ioHandle) {
                    int ret = AVAPIs.avRecvIOCtrl(ioHandle, ioType, data, 2048, 300);
                    if (ret >= 0) {
                        if (ioType[0] != 795) {
                            logInfo("NetDevManager", "ReplayMsgRunnable.avRecvIOCtrl(unknow msgcode=%d) = %d, devID=%s, ch=%d",
                                    ioType[0], ret, deviceNode.device.getDevID(), deviceNode.getChannel());
                            continue;
                        }

                        CppStruct.SMsgAVIoctrlPlayRecordResp result = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlPlayRecordResp.class);
                        if (result == null) {
                            Log.e("NetDevManager", "run: resp is empty");
                            continue;
                        }

                        if (result.command != 7) {
                            logInfo("NetDevManager", "AVIOCTRL_RECORD_PLAY_START devid=%s, ch=%d, unknow msgcode: %d ",
                                    deviceNode.device.getDevID(), deviceNode.getChannel(), result.command);
                            continue;
                        }

                        // 回放结束
                        if ( deviceNode.replayCallback != null ) {
                            deviceNode.replayCallback.onReplayEnd(1);
                            // Cleared after use so that VideoRunnable's exit does not report the
                            // end a second time.
                            deviceNode.replayCallback = null;
                        }
                        break;
                    } else { // 接收失败
                        if (ret == -20010 || ret == -20015 || ret == -20016) {
                            logError("NetDevManager", ret,"ReplayMsgRunnable() exit, devID=%s, ch=%d", deviceNode.device.getDevID(), deviceNode.getChannel());
                            break;
                        }
                    }
                } // end while

                // Clearing running stops the replay video and audio threads, which then send the
                // stop and close the replay handle. A later replay on the channel is left running.
                if (deviceNode.ioHandle == ioHandle)
                    deviceNode.running = false;
                logInfo("NetDevManager", "ReplayMsgRunnable() exit, devID=%s, ch=%d", deviceNode.device.getDevID(), deviceNode.getChannel());

            } // end run()
        }

        /**
         * Runs a talk session. It posts talk start (301), asks the device to open talk (848) on a
         * free IOTC channel, and serves that channel with avServStart3 so sendAudioData can send
         * on it. The channel stays open while the stream runs and talking is set. After that it
         * sends the talk stop (849) unless the link failed, stops the server and posts talk end
         * (302).
         */
        private static class TalkRunnable implements Runnable {

            private StreamChannel deviceNode;

            public TalkRunnable(StreamChannel deviceNode) {
                this.deviceNode = deviceNode;
            }

            @Override
            public void run() {
                int[] ioType = new int[1];
                byte[] data = new byte[2048];

                Intent intent = new Intent();
                sendToHandler(301, deviceNode.device.getDevID(), intent);

                CppStruct.SMsgAVIoctrlSpeakerReq req = new CppStruct.SMsgAVIoctrlSpeakerReq();
                // The same free channel number is sent in the request and used for avServStart3
                // below.
                req.channel = IOTCAPIs.IOTC_Session_Get_Free_Channel(deviceNode.device.sessionId);
                req.avChannel = (short)deviceNode.channel;
                deviceNode.sendCtrlMsg(848, CppStruct.toBuffer(req));
                deviceNode.talking = true;

                int[] outSid = new int[1];
                int avIndex = AVAPIs.avServStart3(deviceNode.device.sessionId, "", "", 10, 0, (int)req.channel, outSid); // 注意！！！ 是req.channel为通道号
                if (isErrorCode(avIndex)) {
                    logError("NetDevManager", avIndex,"avServStart3() error, devID=%s, ch=%d", deviceNode.device.getDevID(), deviceNode.getChannel());
                } else {
                    // sendAudioData sends only while this index is set.
                    deviceNode.device.audioIndex = avIndex;

                    boolean while_flag = true;
                    // The talk ends when the video stream stops, so a talk started with no stream
                    // running ends right away.
                    while(while_flag && !Thread.currentThread().isInterrupted() && deviceNode.running && deviceNode.talking) {

                        int ret = AVAPIs.avRecvIOCtrl(deviceNode.device.audioIndex, ioType, data, 2048, 300);
                        // Messages received on the talk channel are only logged.
                        if ( ret >= 0 ) {
                            logInfo("NetDevManager", "avRecvIOCtrl(unknow msgcode=%d) = %d, devID=%s, ch=%d",
                                    ioType[0], ret, deviceNode.device.getDevID(), deviceNode.getChannel());
                        } else {
                            if ( ret == -20010 || ret == -20015 || ret == -20016 ) {
                                while_flag = false;
                                logError("NetDevManager", ret,"TalkRunnable() exit, devID=%s, ch=%d", deviceNode.device.getDevID(), deviceNode.getChannel());
                            }
                        }
                    }
                    deviceNode.talking = false;
                    // while_flag is still true unless the link failed, and only then is the stop
                    // request sent.
                    if (while_flag) {
                        deviceNode.sendCtrlMsg(849, CppStruct.toBuffer(req));
                    }

                    // 停止发送数据
                    if (deviceNode.device.audioIndex != -1) {
                        AVAPIs.avServStop(deviceNode.device.audioIndex);
                        deviceNode.device.audioIndex = -1;
                    }
                }

                intent = new Intent();
                sendToHandler(302, deviceNode.device.getDevID(), intent);
                logInfo("NetDevManager", "TalkRunnable() exit, devID=%s, ch=%d", deviceNode.device.getDevID(), deviceNode.getChannel());
            } // end run()
        }

    } // end StreamChannel{}

    /**
     * 初始化
     */
    private void initIotc() {
        // Session settings are applied before IOTC_Initialize2 and the connection timeouts after
        // it. A failed initialize is logged, and the AV layer is initialized anyway.
        IOTCAPIs.IOTC_Setup_Session_Alive_Timeout(3);

        int initCode = IOTCAPIs.IOTC_Initialize2(0);
        if (NetDevManager.isErrorCode(initCode))
            logError("NetDevManager", initCode, "IOTC_Initialize2()", new Object[0]);
        AVAPIs.avInitialize(100);

        // 设置P2P和局域网连接超时
        IOTCAPIs.IOTC_Setup_P2PConnection_Timeout(5000);
        IOTCAPIs.IOTC_Setup_LANConnection_Timeout(1000);
    }


    /**
     * Shared and created once, on the main thread. While it is null, sendToHandler and
     * sendErrorToHandler drop every event.
     */
    private static Handler mainHandler ;

    /**
     * Creates the Handler only when called on the main thread, so the no-argument Handler binds to
     * the main looper. Calls from other threads return without creating it, and setEventListener
     * and setDataListener try again.
     */
    private void initMessageHandler() {
        if(mainHandler == null) {
            if(Looper.getMainLooper() != Looper.myLooper()) { // 只能在主线程初始化
                return;
            }
            mainHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Every message carries an Intent with devID. The node is looked up again
                    // here, so events for a device removed in the meantime are dropped.
                    Intent intent = (Intent)msg.obj;
                    if ( intent == null ) {
                        logError("NetDevManager", 0, "handleMessage: 消息来源错误,消息码[%d]", msg.what);
                        return;
                    }

                    String devId = intent.getStringExtra("devID");
                    mapLock.readLock().lock();
                    DeviceNode deviceNode = devMap.get(devId);
                    mapLock.readLock().unlock();

                    if ( deviceNode == null ) {
                        logError("NetDevManager", 0, "handleMessage: 设备ID不存在[%s]", devId);
                        return;
                    }

                    // Listener callbacks run on the main thread; a listener that is null when the
                    // message arrives simply misses the event.
                    switch(msg.what) {
                        case 101: { // 透传数据
                            if ( dataListener != null ) {
                                dataListener.onData(deviceNode.getDevID(), intent.getIntExtra("msgType", 0), intent.getByteArrayExtra("body"));
                            }
                        } break;
                        case 201: { // 登录结果
                            if ( eventListener != null ) {
                                eventListener.onLoginResult(deviceNode.getDevID(), intent.getBooleanExtra("succ", false));
                            }
                        } break;
                        case 202: { // 错误码
                            if ( eventListener != null ) {
                                eventListener.onError(deviceNode.getDevID(), intent.getStringExtra("from"), msg.arg1);
                            }
                        } break;
                        case 301: { // 对讲开始
                            if ( deviceNode.streamListener != null ) {
                                deviceNode.streamListener.onTalkState(true);
                            }
                        } break;
                        case 302: { // 对讲结束
                            if ( deviceNode.streamListener != null ) {
                                deviceNode.streamListener.onTalkEnd();
                            }
                        } break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * 内部发送错误消息
     */
    private void sendErrorToHandler(DeviceNode node, String from, int code) {
        // Maps an SDK error code to a node status and posts it as message 202, with the status in
        // arg1. -20009 becomes -4, -48 becomes -7 and -10 becomes -3; -90 and any unlisted code
        // become -5, and unlisted codes are also logged. A status equal to the node's current one
        // posts nothing, and with no Handler the status is not set at all.
        if (mainHandler == null) return;

        int status_code = -5;

        switch(code) {
            case -20009:
                status_code = -4;
                break;
            case -90:
                break;
            case -48:
                status_code = -7;
                break;
            case -10:
                status_code = -3;
                break;
            default:
                logError("NetDevManager", 0, "sendErrToHandler(), 未转义的错误码[%d], devid[%s]", code, node.getDevID() );
                break;
        }

        if ( status_code != -1 ) {
            if ( status_code == node.getStatusCode() )
                return;
            node.setStatusCode(status_code);
        }

        Intent intent = new Intent();
        Message msg = Message.obtain();
        intent.putExtra("devID", node.getDevID());
        intent.putExtra("from", from);
        msg.arg1 = status_code;
        msg.what = 202;
        msg.obj = intent;
        mainHandler.sendMessage(msg);
    }

    /**
     * Adds devID to the Intent and posts it; with no Handler the event is dropped.
     */
    private static void sendToHandler(int type, String deviceId, Intent intent) {
        if (mainHandler == null) return;

        Message msg = Message.obtain();
        intent.putExtra("devID", deviceId);
        msg.what = type;
        msg.obj = intent;
        mainHandler.sendMessage(msg);
    }

    /**
     * Negative SDK return values are errors; zero and positive values are handles or byte counts.
     */
    private static  boolean isErrorCode(int code) {
        if (code < 0)
            return true;
        return false;
    }

    /**
     * Walks the current stack from index 2 and returns the first method name that does not contain
     * getFuncName, or an empty string if there is none. The result is the from text of error
     * events.
     */
    private static final String getCallerName() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for(int i = 2; i < stackTrace.length; ++i ) {
            StackTraceElement element = stackTrace[i];
            if ( !element.getMethodName().contains("getFuncName") ) {
                return element.getMethodName();
            }
        }
        return "";
    }

    /**
     * Errors are logged at warning level, with the code in front of the message.
     */
    private static void logError(String tag, int code, String msg, Object... par) {
        Log.w(tag, "eLog: errCode[" + code + "], " + String.format(msg, par) );
    }

    private static void logInfo(String tag, String msg, Object... par) {
        Log.i(tag,"iLog: " + String.format(msg, par) );
    }

    /**
     * Returns false when interrupted. The exception clears the interrupt flag, so callers that
     * break on false are what end their loops.
     */
    public static boolean sleepMs(int ms) {
        try {
            Thread.sleep(ms);
              return true;
            } catch (InterruptedException e) {
        }
        return false;
    }

    /**
     * Accepts a String id, a DevItem or a DeviceNode, matched by exact class. Any other type,
     * including other DevItem subclasses, yields an empty id and therefore no device.
     */
    private <T> String getDevId(T device) {
        if ( device == null ) return "";
        String devId = "";
        if ( device.getClass().equals(String.class)) {
            devId = (String)device;
        } else if ( device.getClass().equals(DevItem.class)) {
            devId = ((DevItem) device).getDevID();
        } else if ( device.getClass().equals(DeviceNode.class)) {
            devId = ((DeviceNode) device).getDevID();
        }
        return devId;
    }

    /// 添加设备，是否有需要刷新的
    public DeviceNode addDevice(DevItem devItem) {
        // Adds a node for a new device id, or refreshes an existing one in place, and returns it.
        // New nodes and nodes whose user or password changed get status 0 and a queued RELOGIN.
        // Matching is by device id, so a changed id creates a separate node.
        if (devItem == null ) return null;

        boolean changed = false;

        mapLock.readLock().lock();
        DeviceNode deviceNode = devMap.get(devItem.getDevID());
        mapLock.readLock().unlock();
        if ( deviceNode == null ) { // 增加的
            deviceNode = new DeviceNode(devItem);
            changed = true;
            mapLock.writeLock().lock();
            devMap.put(deviceNode.getDevID(), deviceNode);
            mapLock.writeLock().unlock();

            // onDevOnline reports that the device was added, before any connection, and runs on
            // the caller's thread.
            if ( statusListener != null ) {
                statusListener.onDevOnline(devItem.getDevID());
            }

            DeviceChecker.getInstance().check(devItem);

        } else {    // 修改的
            // Null credentials are replaced with empty strings in the caller's item, both for the
            // comparison and for storing.
            if (devItem.getUser() == null) {
                devItem.setUser("");
            }
            if ( devItem.getPass() == null) {
                devItem.setPass("");
            }
            if (!devItem.getUser().equals(deviceNode.getUser()) || !devItem.getPass().equals(deviceNode.getPass())) {
                changed = true;
            }

            deviceNode.copyFrom(devItem);
        }

        if ( changed ) { // 新设备或账号有变化时，重新登录
            // Status 0 clears an authentication failure (-4), so shouldConnect retries with the
            // new account.
            deviceNode.setStatusCode(0);
            deviceNode.enqueueCmd(new Command(Command.DN_CMD_RELOGIN));
        }

        return deviceNode;
    }

    /// 同步设备列表，移除不在列表中的设备；列表为null时返回全部设备
    public List<DeviceNode> syncDevices(List<DevItem> devItems) {
        // Makes the node set match the list: each item goes through addDevice, and ids absent from
        // the list are removed, each removal blocking until that node disconnects. Nodes are
        // returned in list order, so a duplicate id appears twice. With a null list nothing
        // changes and all current nodes are returned.
        List<DeviceNode> nodes = new ArrayList<>();
        if (devItems != null) {
            Set<String> ids = new HashSet<>();
            for (DevItem devItem : devItems) {
                DeviceNode deviceNode = addDevice(devItem);
                nodes.add(deviceNode);
                ids.add(deviceNode.getDevID());
            }
            mapLock.readLock().lock();
            Set<String> removed = new HashSet<>(devMap.keySet());
            mapLock.readLock().unlock();
            removed.removeAll(ids);
            if (!removed.isEmpty()) {
                for (String id : removed) {
                    removeDevice(id);
                }
            }
        } else {
            nodes.addAll(devMap.values());
        }
        return nodes;
    }

    /**
     * Removes a node by its device id string. It notifies onDevOffline, drops the node from the
     * map, then blocks until the node's stream and session have closed. An unknown id does
     * nothing.
     */
    public <T> void removeDevice(T id) {
        mapLock.readLock().lock();
        DeviceNode deviceNode = devMap.get(id);
        if (deviceNode != null) {
            if (statusListener != null) {
                statusListener.onDevOffline(deviceNode.getDevID());
            }
            // The read lock is released before the write lock is taken, because a
            // ReentrantReadWriteLock read lock cannot be upgraded.
            mapLock.readLock().unlock();

            mapLock.writeLock().lock();
            devMap.remove(deviceNode.getDevID());
            mapLock.writeLock().unlock();

            deviceNode.stopMsgLoop();
        } else {
            mapLock.readLock().unlock();
        }
    }

    // 工作线程,通讯方式走avIoctrl
    private class WorkRunnable implements Runnable {

        private NetDevManager manager;

        public WorkRunnable(NetDevManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // Each pass scans all nodes under the read lock and hands work to a cached pool. A
            // node due to connect gets a MsgRunnable; otherwise a heartbeat is queued when due,
            // and an idle node with commands gets a CmdRunnable. The thread then waits up to 2000
            // ms on waitLock or until enqueueCmd notifies it. An interrupt ends the loop, and
            // shutdown lets running tasks finish.
            ExecutorService executorService = Executors.newCachedThreadPool();

            boolean while_flag = true;
            while( while_flag ) {

                Map.Entry<String, DeviceNode> entry;
                DeviceNode deviceNode;

                // 遍历队列，管理子线程
                boolean while_flag2 = true;
                manager.mapLock.readLock().lock();
                for (Iterator iter = devMap.entrySet().iterator(); iter != null && iter.hasNext() && while_flag2 ;){
                    if (Thread.currentThread().isInterrupted()) {
                        while_flag2 = false;
                        while_flag = false;
                        break;
                    }

                    entry  = (Map.Entry)iter.next();
                    if (null == entry) break;

                    deviceNode = (DeviceNode) entry.getValue();

                    Runnable runn = null;
                    // A node due to connect gets no heartbeat or command work in the same pass.
                    if ( deviceNode.shouldConnect() ) {             // 需要连接的直接接入任务
                        runn = new DeviceNode.MsgRunnable(deviceNode);
                    } else {
                        if ( deviceNode.needHeartbeat() ) {
                            deviceNode.enqueueCmd(new Command(Command.DN_CMD_HARTBEAT));
                        }
                        // busy blocks a second CmdRunnable, and any CmdRunnable while a connect
                        // runs. CmdRunnable sets it in its constructor, on this thread, before the
                        // pool runs it.
                        if ( !deviceNode.isBusy() && deviceNode.hasPendingCmd() ) {
                            runn = new CmdRunnable(deviceNode);
                        } else {
                            continue;
                        }
                    }

                    // 余下直接在子线程执行，如果线程池中有就用，没有就启动新的。
                    executorService.execute(runn);
                } // end for
                manager.mapLock.readLock().unlock();

                // 睡眠2秒监控
                try {
                    synchronized(waitLock) {
                        // wait releases waitLock, so enqueueCmd can take it and notify while this
                        // thread sleeps.
                        waitLock.wait(2000); // 等待2秒
                    }
                } catch (InterruptedException e) {
                    break;
                }

            } // end while

            executorService.shutdown();
            logInfo("NetDevManager", "WorkRunnable() exit");
        } // end run()

        /**
         * Drains one node's queue by calling processCmd until it is empty, then clears busy so the
         * next scan may schedule the node again. hasPendingCmd turns false once the node goes
         * offline, which also ends the drain.
         */
        private class CmdRunnable implements Runnable {
            private DeviceNode deviceNode;

            CmdRunnable(DeviceNode deviceNode) {
                this.deviceNode = deviceNode;
                this.deviceNode.setBusy(true);
            }

            @Override
            public void run() {
                Thread.currentThread().setName(String.format("CmdRunnable(id = %s)", deviceNode.getDevID()));
                while( deviceNode.hasPendingCmd() && !Thread.currentThread().isInterrupted() ) {
                    deviceNode.processCmd();
                }
                deviceNode.setBusy(false);
            } // end run()
         }

    } // end WorkRunnable{}

    /**
     * Queues a live stream start for an online device. The frame listener is set now, and the
     * replay listener travels in the command. Returns false for an unknown or offline device; true
     * only means the command was queued.
     */
    public <T> boolean openAvStream(T device, int streamNo, FrameListener frameListener, ReplayListener callback) {

        DeviceNode deviceNode = getDevById(getDevId(device));
        if ( deviceNode == null || deviceNode.stream == null ) return false;

        deviceNode.stream.frameListener = frameListener;
        Log.i("NetDevManager", "openAVStream: " + streamNo );
        return deviceNode.enqueueCmd(new Command(Command.DN_CMD_AV_START, streamNo, callback));
    }


    /**
     * The listeners are cleared at once, so frames stop reaching the caller before the stream
     * itself has stopped.
     */
    public <T>void stopAvStream(T device) {
        DeviceNode deviceNode = getDevById(getDevId(device));
        if ( deviceNode == null ) return;

        deviceNode.stream.frameListener = null;
        deviceNode.stream.replayCallback = null;
        deviceNode.enqueueCmd(new Command(Command.DN_CMD_AV_STOP));
    }

    /**
     * Refuses devices whose capabilities lack audio output, including devices without any
     * capability reply yet.
     */
    public <T> boolean startTalk(T  device, TalkListener streamListener) {
        DeviceNode deviceNode = getDevById(getDevId(device));
        if (deviceNode == null || !deviceNode.supportsAudioOut() ) return false;

        deviceNode.streamListener = streamListener;
        return deviceNode.enqueueCmd(new Command(Command.DN_CMD_SPEAK_START));
    }

    public <T> void stopTalk(T device) {
        DeviceNode deviceNode = getDevById(getDevId(device));
        if (deviceNode == null) return;

        deviceNode.enqueueCmd(new Command(Command.DN_CMD_SPEAK_STOP));
    }

    /**
     * Sends synchronously on the caller's thread; without an active talk channel the data is
     * dropped.
     */
    public <T> void sendAudio(T device, byte[] data) {
        DeviceNode deviceNode = getDevById(getDevId(device));
        if (deviceNode == null) return;

        deviceNode.sendAudioData(data);
    }

    public <T> St_SInfoEx getSessionInfo(T device) {
        DeviceNode deviceNode = getDevById(getDevId(device));
        if ( deviceNode == null ) return null;
        return deviceNode.getSessionInfo();
    }

    /**
     * Requests the record list over a fixed range, 1970-01-01 to 2030-12-31 23:59:59, using code
     * 2194. Replies (2195) reach cb through replayListener in the message loop.
     */
    public <T> boolean getRecordDateList(T device, SearchListener cb) {
        DeviceNode deviceNode = getDevById(getDevId(device));
        if (deviceNode == null) {
            android.util.Log.e("NetDevManager", "getRecordDateList: 获取的Devnode为空!");
            return false;
        }
        StreamChannel channel = deviceNode.stream;
        if (channel == null) return false;

        deviceNode.replayListener = cb;

        CppStruct.SMsgAVIoctrlListEventReq req = new CppStruct.SMsgAVIoctrlListEventReq();
        req.channel = channel.getChannel();
        req.event = 0;
        req.stStartTime.year = 1970;
        req.stStartTime.month = 1;
        req.stStartTime.day = 1;
        req.stEndTime.year = 2030;
        req.stEndTime.month = 12;
        req.stEndTime.day = 31;
        req.stEndTime.hour = 23;
        req.stEndTime.minute = 59;
        req.stEndTime.second = 59;
        logInfo("NetDevManager", "getRecordDateList(%s, channel:%d )", deviceNode.getDevID(), channel.getChannel());

        return deviceNode.enqueueCmd(new Command(Command.DN_CMD_FILE_SEARCH, 2194, CppStruct.toBuffer(req)));
    }

    /**
     * Searches the given day up to 23:59:59 using code 792, and replies (793) reach cb through
     * searchListener. It is queued under a different arg than getRecordDateList, so one search
     * does not replace the other.
     */
    public <T> boolean searchRecordFile(T device, CppStruct.STimeDay day, SearchListener cb) {

        DeviceNode deviceNode = getDevById(getDevId(device));
        if (deviceNode == null) {
            android.util.Log.e("NetDevManager", "searchRecordFile: 获取的Devnode为空!");
            return false;
        }

        StreamChannel channel = deviceNode.stream;
        if (channel == null) return false;

        deviceNode.searchListener = cb;

        CppStruct.SMsgAVIoctrlListEventReq req = new CppStruct.SMsgAVIoctrlListEventReq();
        req.channel = channel.getChannel();
        req.event = 0;
        req.stStartTime.year = day.year;
        req.stStartTime.month = day.month;
        req.stStartTime.day = day.day;
        req.stEndTime.year = day.year;
        req.stEndTime.month = day.month;
        req.stEndTime.day = day.day;
        req.stEndTime.hour = 23;
        req.stEndTime.minute = 59;
        req.stEndTime.second = 59;

        logInfo("NetDevManager", "searchRecordFile(%s, channel:%d )", deviceNode.getDevID(), channel.getChannel());

        return deviceNode.enqueueCmd(new Command(Command.DN_CMD_FILE_SEARCH, 792, CppStruct.toBuffer(req)));
    }

    /**
     * Sets the channel's listeners and queues a replay start (794, command 16) for the given time.
     * Playback begins only when the start reply reaches the message loop and VideoRunnable opens
     * the replay handle. Returns null when the device is offline or the command is refused.
     */
    public <T> Object replayStart(T device, CppStruct.STimeDay utcTime, FrameListener frameListener, ReplayListener callback) {
        DeviceNode deviceNode = getDevById(getDevId(device));
        if (deviceNode == null) return null;
        StreamChannel channel = deviceNode.stream;
        if (channel == null) return null;
        channel.frameListener = frameListener;
        channel.replayCallback = callback;

        CppStruct.SMsgAVIoctrlPlayRecord start = new CppStruct.SMsgAVIoctrlPlayRecord();
        start.channel = channel.getChannel();
        start.command = 16; // 开始回放
        start.stTimeDay = utcTime;
        start.Param = 1;
        logInfo("NetDevManager", "replayStart(%s, channel:%d)", deviceNode.getDevID(), channel.getChannel());
        // replayRef is set before the start is queued, so the start reply (795), which the message
        // loop ignores while replayRef is null, cannot arrive first. The returned WeakReference is the
        // handle that replayPause, replayStop and replaySeek expect.
        deviceNode.replayRef = new WeakReference<>(channel);
        if (!deviceNode.enqueueCmd(new Command(Command.DN_CMD_REPLAY_START, 794, CppStruct.toBuffer(start)))) {
            return null;
        }
        return deviceNode.replayRef;
    }

    /**
     * Pauses or resumes the replay behind a handle from replayStart. paused is set at once, so a
     * pause does not trip VideoRunnable's no-data limit. Pause and seek share both type and arg,
     * so a newer one replaces an older one still in the queue.
     */
    public boolean replayPause(Object object, boolean pause) {
        if (object == null) return false;

        StreamChannel channel = ((StreamChannel) ( (WeakReference) object ).get() );

        if ( channel == null || channel.device.replayRef == null) return false;

        CppStruct.SMsgAVIoctrlPlayRecord req = new CppStruct.SMsgAVIoctrlPlayRecord();
        req.channel = channel.getChannel();
        req.command = 0; // 暂停
        req.Param = pause?1:0;
        channel.paused = pause;
        logInfo("NetDevManager", "replayPause(%s, channel:%d)", channel.device.getDevID(), channel.getChannel());
        return channel.device.enqueueCmd(new Command(Command.DN_CMD_STREAM_CTRL, 794, CppStruct.toBuffer(req)));
    }

    /**
     * Clears replayRef, so replayPause and replaySeek on this handle fail from now on. It then
     * queues a stop that waits in processCmd for the stream threads to end.
     */
    public void replayStop(Object object) {
        if (object == null) return;
        StreamChannel channel = ((StreamChannel) ( (WeakReference) object ).get() );
        if ( channel == null || channel.device.replayRef == null) return;

        channel.device.replayRef = null;

        logInfo("NetDevManager", "replayStop(%s, channel:%d)", channel.device.getDevID(), channel.getChannel());
        channel.device.enqueueCmd(new Command(Command.DN_CMD_REPLAY_STOP, channel.getChannel()));
    }

    /**
     * Seeks to utcTime (command 6) and resumes a paused replay. setSeekTime clears local buffers
     * and records seekTime so earlier frames are dropped, but only while a stream handle is open.
     */
    public boolean replaySeek(Object object, CppStruct.STimeDay utcTime, long seekTime) {
        if (object == null) return false;
        StreamChannel channel = ((StreamChannel) ( (WeakReference) object ).get() );
        if ( channel == null || channel.device.replayRef == null) return false;

        CppStruct.SMsgAVIoctrlPlayRecord req = new CppStruct.SMsgAVIoctrlPlayRecord();
        req.channel = channel.getChannel();
        req.command = 6; // 跳转
        req.stTimeDay = utcTime;
        req.Param = 1;

        channel.paused = false;
        logInfo("NetDevManager", "replaySeek(%s, channel:%d)", channel.device.getDevID(), channel.getChannel());
        channel.setSeekTime(seekTime);
        return channel.device.enqueueCmd(new Command(Command.DN_CMD_STREAM_CTRL, 794, CppStruct.toBuffer(req)));
    }

    /**
     * Sends any message code through the queue with msgType as arg, so two calls with the same
     * code replace each other while still queued.
     */
    public <T> boolean sendMsg(T device, int msgType, byte[] body) {
        DeviceNode deviceNode = getDevById(getDevId(device));
        if (deviceNode == null) return  false;
        return deviceNode.enqueueCmd(new Command(Command.DN_CMD_SENDMSG, msgType, body));
    }

    /**
     * Same as sendMsg under a different command type, so the two never replace each other's queued
     * messages.
     */
    public <T> boolean sendIoCtrl(T device, int msgType, byte[] body) {
        DeviceNode deviceNode = getDevById(getDevId(device));
        if (deviceNode == null) return  false;
        return deviceNode.enqueueCmd(new Command(Command.DN_CMD_IOCTRL_SEND, msgType, body));
    }

    /**
     * Unlike getDevById, this also returns offline nodes.
     */
    public <T> DeviceNode getDevice(T device) {
        mapLock.readLock().lock();
        DeviceNode deviceNode = devMap.get(getDevId(device));
        mapLock.readLock().unlock();
        return deviceNode;
    }

    /**
     * Clears the map, interrupts the work thread and deinitializes both SDK layers; it does not
     * wait for running streams or sessions.
     */
    @Override
    public void finalize() {
        mapLock.writeLock().lock();
        devMap.clear();
        mapLock.writeLock().unlock();
        if ( workThread != null) {
            workThread.interrupt();
            workThread = null;
        }
        AVAPIs.avDeInitialize();
        IOTCAPIs.IOTC_DeInitialize();
    }

    /**
     * Returns the channel's getBitrate estimate in KB/s.
     */
    public <T> float getFrameRate(T device) {
        DeviceNode deviceNode = getDevById(getDevId(device));
        if (deviceNode == null) return 0f;
        StreamChannel channel = deviceNode.stream;
        if (channel == null) return 0f;
        return channel.getBitrate();
    }

    /// 设备云台指令切换到子线程执行,采用非阻塞队列，不允许同类型操作堆积
    public <T> void sendPtzCommand(T device, int command, byte param1, int param2) {

        // Looks up an online device and builds a PTZ message for its only channel.
        DeviceNode deviceNode = getDevById(getDevId(device));
        if (deviceNode == null) return;

        CppStruct.SMsgAVIoctrlPtzCmd ptzCmd = new CppStruct.SMsgAVIoctrlPtzCmd();
        ptzCmd.channel = (byte)deviceNode.stream.getChannel();

        // Maps the caller's command number to a control code. Each case puts param1 in speed,
        // except 33 and 35, which put it in point; param2 appears only in the log. Unlisted
        // commands are logged and dropped.
        switch(command) {
            case 0:
                ptzCmd.control = 0;
                ptzCmd.speed = param1;
                break;
            case 1:
                ptzCmd.control = 2;
                ptzCmd.speed = param1;
                break;
            case 2:
                ptzCmd.control = 7;
                ptzCmd.speed = param1;
                break;
            case 3:
                ptzCmd.control = 6;
                ptzCmd.speed = param1;
                break;
            case 4:
                ptzCmd.control = 8;
                ptzCmd.speed = param1;
                break;
            case 5:
                ptzCmd.control = 1;
                ptzCmd.speed = param1;
                break;
            case 6:
                ptzCmd.control = 5;
                ptzCmd.speed = param1;
                break;
            case 7:
                ptzCmd.control = 3;
                ptzCmd.speed = param1;
                break;
            case 8:
                ptzCmd.control = 4;
                ptzCmd.speed = param1;
                break;
            case 12:
                ptzCmd.control = 21;
                ptzCmd.speed = param1;
                break;
            case 13:
                ptzCmd.control = 22;
                ptzCmd.speed = param1;
                break;
            case 14:
                ptzCmd.control = 23;
                ptzCmd.speed = param1;
                break;
            case 15:
                ptzCmd.control = 24;
                ptzCmd.speed = param1;
                break;
            case 16:
                ptzCmd.control = 26;
                ptzCmd.speed = param1;
                break;
            case 17:
                ptzCmd.control = 25;
                ptzCmd.speed = param1;
                break;

            case 33:
                ptzCmd.control = 10;
                ptzCmd.point = param1;
                break;
            case 35:
                ptzCmd.control = 12;
                ptzCmd.point = param1;
                break;

            default: {
                logError("NetDevManager", 0, "sendPTZCtrl(cmd=%d, param1=%d, param2=%d)未处理", command, param1, param2);
                return;
            }
        }

        // Every PTZ command uses arg 4097, so a new one replaces any PTZ still waiting in the
        // queue.
        deviceNode.enqueueCmd(new Command(Command.DN_CMD_PTZ, 4097, CppStruct.toBuffer(ptzCmd)));
    }

    /// 断开所有线程
    public void disconnectAll() {
        // Stops scheduling by interrupting the work thread and aborts pending connects. It then
        // stops every node's stream and session on a separate high-priority thread and waits up to
        // 3000 ms for it, only logging a timeout. Nodes stay in the map, and reconnectAll can
        // bring them back.
        logInfo("NetDevManager", "disconnectAll: " );

        if ( workThread != null) {
            workThread.interrupt();
            workThread = null;
        }

        IOTCAPIs.IOTC_Connect_Stop(); // 停止正在进行的连接

        // 包括已连接线程，创建独立线程，遍历通知结束
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map.Entry<String, DeviceNode> entry;
                for ( Iterator iter = devMap.entrySet().iterator();
                      iter != null && iter.hasNext() ;) {
                    entry = (Map.Entry)iter.next();
                    if ( null == entry ) break;
                    entry.getValue().stopMsgLoop();
                }
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        boolean isTimeOut = false;
        try {
            thread.join(3000);
            isTimeOut = thread.isAlive();
        } catch (InterruptedException e) {
            isTimeOut = true;
        }
        if ( isTimeOut ) {
            logInfo("NetDevManager", "disconnectAll() Exception, thread exit timeout");
        }
    }
    /// 重连所有设备(true=停止正在进行的连接并重新登录, false=发送心跳)
    public void reconnectAll(boolean resetConfig) {
        // With no work thread, it starts one, which then reconnects nodes through shouldConnect.
        // Otherwise it queues RELOGIN or a heartbeat on every node; heartbeats are refused for
        // offline nodes, while RELOGIN is accepted for all.
        logInfo("NetDevManager", "reconnectAll: " + resetConfig);

        if (resetConfig)
            IOTCAPIs.IOTC_Connect_Stop();

        if ( workThread == null) { // 工作线程已停止时重新启动
            workThread = new Thread(new WorkRunnable(this), "mWorkThread");
            workThread.setPriority(Thread.NORM_PRIORITY + 2);
            workThread.start();
        } else {
            Map.Entry<String, DeviceNode> entry;
            for ( Iterator iter = devMap.entrySet().iterator();
                  iter != null && iter.hasNext() ;) {
                entry = (Map.Entry)iter.next();
                if ( null == entry ) break;
                if (resetConfig) {
                    entry.getValue().enqueueCmd(new Command(Command.DN_CMD_RELOGIN));
                    logInfo("NetDevManager", "reconnectAll() DN_CMD_RELOGIN, devID=%s", entry.getValue().getDevID());
                } else {
                    entry.getValue().enqueueCmd(new Command(Command.DN_CMD_HARTBEAT));
                    logInfo("NetDevManager", "reconnectAll() DN_CMD_HARTBEAT, devID=%s", entry.getValue().getDevID());
                }
            }
        }
    }


    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    /**
     * Retries Handler creation, so calling this on the main thread enables events even when the
     * singleton was first created on another thread.
     */
    public void setEventListener(EventListener listener) {
        initMessageHandler();
        eventListener = listener;
    }

    public void setDataListener(DataListener listener) {
        initMessageHandler();
        dataListener = listener;
    }

    public DataListener getDataListener() {
        return dataListener;
    }

    /**
     * Called on the thread that adds or removes the device.
     */
    public interface StatusListener {
        void onDevOnline(String devId);
        void onDevOffline(String devId);
    }

    public interface EventListener {
        void onError(String devId, String from, int errCode);
        void onLoginResult(String devId, boolean succ);
    }

    public interface DataListener {
        void onData(String devId, int type, byte[] data);
    }

    /**
     * Called on the receiving thread with a buffer that thread reuses. typeMain is 0 for video and
     * 1 for audio, and typeSub is 1 for a video key frame.
     */
    public interface FrameListener {
        void onFrame(byte[]data, int len, int typeMain, int typeSub, long timeval);
        void onVideoParams(int videoCodec, int audioCodec, int sampleRate, int channel, int bitsPerSample);
    }

    /**
     * Called on the main thread through the Handler.
     */
    public interface TalkListener {
        void onTalkState(boolean talking);
        void onTalkEnd();
    }

    /**
     * Called on the message-loop thread once per reply, with onSearchEnd after the reply whose
     * endflag is 1.
     */
    public interface SearchListener {
        void onSearchResult(ArrayList<CppStruct.SAvEvent> list);
        void onSearchEnd();
    }

    /**
     * Called on stream or message-loop threads, not on the main thread.
     */
    public interface ReplayListener {
        void onReplayEnd(int result); // 0=异常或实时流结束； 1=回放结束
    }


}
