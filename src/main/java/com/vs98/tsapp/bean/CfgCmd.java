/*
 * Models device configuration messages as JSON. CfgCmd groups optional sections (accounts, sound,
 * alarm, time, storage, system, version, update), and each section is a nested bean that usually
 * carries its own result and errMsg. Obj2Str turns any object into Gson JSON and then Base64.
 * Str2Obj reverses this and returns null on any failure. Gson maps field names directly to JSON
 * keys, so renaming a field here changes the key read and written.
 */
package com.vs98.tsapp.bean;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class CfgCmd {
    /**
     * Log tag used only when Str2Obj fails.
     */
    private static final String TAG = "CfgCmd";
    /**
     * Both conversions share this flag so encoding and decoding agree. With DEFAULT, the encoder
     * wraps lines at 76 characters and appends a newline, and the decoder accepts that output.
     */
    private static final int FLAGS = Base64.DEFAULT;
    /**
     * Every section defaults to null, and Gson leaves null fields out by default, so a command
     * carries only the sections that were set.
     */
    private AccountAEDBean accountAED;
    private AccountBean account;
    private SoundBean sound;
    private AlarmBean alarm;
    private TimeBean time;
    private StorageBean storage;
    private StorageFormatBean storageFormat;

    private SystemBean system;
    /**
     * The misspelled field name is also the JSON key, so the JSON must use "verion".
     */
    private VerionBean verion;
    private UpdateBean update;

    public AccountAEDBean getAccountAED() {
        return accountAED;
    }

    public AccountBean getAccount() {
        return account;
    }

    public SoundBean getSound() {
        return sound;
    }

    public AlarmBean getAlarm() {
        return alarm;
    }

    public TimeBean getTime() {
        return time;
    }

    public StorageBean getStorage() {
        return storage;
    }

    public StorageFormatBean getStorageFormat() {
        return storageFormat;
    }

    public SystemBean getSystem() {
        return system;
    }

    public VerionBean getVerion() {
        return verion;
    }

    public UpdateBean getUpdate() {
        return update;
    }

    public void setAccountAED(AccountAEDBean accountAED) {
        this.accountAED = accountAED;
    }

    public void setAccount(AccountBean account) {
        this.account = account;
    }

    public void setSound(SoundBean sound) {
        this.sound = sound;
    }

    public void setAlarm(AlarmBean alarm) {
        this.alarm = alarm;
    }

    public void setTime(TimeBean time) {
        this.time = time;
    }

    public void setStorage(StorageBean storage) {
        this.storage = storage;
    }

    public void setStorageFormat(StorageFormatBean storageFormat) {
        this.storageFormat = storageFormat;
    }

    public void setSystem(SystemBean system) {
        this.system = system;
    }

    public void setVerion(VerionBean verion) {
        this.verion = verion;
    }

    public void setUpdate(UpdateBean update) {
        this.update = update;
    }

    /**
     * Gson skips static fields, so TAG and FLAGS are never written. For example, a CfgCmd with no
     * sections set becomes "{}", and the bytes 0x7B 0x7D encode as "e30=" followed by the newline
     * that DEFAULT adds. getBytes uses the platform default charset, which must match the one
     * Str2Obj decodes with.
     */
    public static <T> String Obj2Str(T o) {
        Gson gson = new Gson();
        return Base64.encodeToString(gson.toJson(o).getBytes(), FLAGS);
    }

    /**
     * Returns null on any exception, so callers must check for null. A null string, invalid Base64
     * or JSON that does not fit clazz are all caught here. If the Base64 step fails, the log shows
     * null because jsonData was never assigned.
     */
    public static <T> T Str2Obj(String cmdStr, Class<T> clazz) {
        Gson gson = new Gson();
        T o = null;
        String jsonData = null;
        try {
            // Keys missing from the JSON leave fields at their Java defaults, so a result of 0 may
            // mean the key was absent rather than sent as 0.
            jsonData = new String(Base64.decode(cmdStr, FLAGS));
            o = gson.fromJson(jsonData, clazz);
        } catch (Exception e) {
            Log.e(TAG, "Str2Obj:" + jsonData);
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Section with a result code, an error message and a single nested item that carries only a
     * name string.
     */
    public static class StorageFormatBean {
        private String errMsg;
        private ItemBean item;
        private int result;

        public String getErrMsg() {
            return errMsg;
        }

        public ItemBean getItem() {
            return item;
        }

        public int getResult() {
            return result;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setItem(ItemBean item) {
            this.item = item;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public static class ItemBean {
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }

    /**
     * curver is a long, so version numbers beyond the int range still parse. The other numeric
     * fields are ints.
     */
    public static class VerionBean {
        private String cloudid;
        private long curver;
        private String devid;
        private String errMsg;
        private int lang;
        private String model;
        private int odm;
        private int result;

        public String getCloudid() {
            return cloudid;
        }

        public long getCurver() {
            return curver;
        }

        public String getDevid() {
            return devid;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public int getLang() {
            return lang;
        }

        public String getModel() {
            return model;
        }

        public int getOdm() {
            return odm;
        }

        public int getResult() {
            return result;
        }

        public void setCloudid(String cloudid) {
            this.cloudid = cloudid;
        }

        public void setCurver(long curver) {
            this.curver = curver;
        }

        public void setDevid(String devid) {
            this.devid = devid;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setLang(int lang) {
            this.lang = lang;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setOdm(int odm) {
            this.odm = odm;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }

    /**
     * Section with a result code, an error message and a url string.
     */
    public static class UpdateBean {
        private String errMsg;
        private int result;
        private String url;

        public String getErrMsg() {
            return errMsg;
        }

        public int getResult() {
            return result;
        }

        public String getUrl() {
            return url;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Holds only the shell sub-object. Its msg, result and value are read and written like any
     * other section.
     */
    public static class SystemBean {

        private ShellBean shell;

        public ShellBean getShell() {
            return shell;
        }

        public void setShell(ShellBean shell) {
            this.shell = shell;
        }

        public static class ShellBean {

            private String msg;
            private int result;
            private String value;

            public String getMsg() {
                return msg;
            }

            public int getResult() {
                return result;
            }

            public String getValue() {
                return value;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public void setResult(int result) {
                this.result = result;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }

    /**
     * Section with an overall result and errMsg plus a list of entries. Each entry carries a name
     * and int free, total and status values. A JSON number outside the int range makes Gson throw,
     * so Str2Obj returns null.
     */
    public static class StorageBean {
        private String errMsg;
        private List<ListBean> list;
        private int result;

        public String getErrMsg() {
            return errMsg;
        }

        public List<ListBean> getList() {
            return list;
        }

        public int getResult() {
            return result;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public static class ListBean {
            private int free;
            private String name;
            private int status;
            private int total;

            public int getFree() {
                return free;
            }

            public String getName() {
                return name;
            }

            public int getStatus() {
                return status;
            }

            public int getTotal() {
                return total;
            }

            public void setFree(int free) {
                this.free = free;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setTotal(int total) {
                this.total = total;
            }
        }
    }

    /**
     * Section with result, errMsg, an isset int and a zone object that holds one int value.
     */
    public static class TimeBean {
        private String errMsg;
        private int isset;
        private int result;
        private ZoneBean zone;

        public String getErrMsg() {
            return errMsg;
        }

        public int getIsset() {
            return isset;
        }

        public int getResult() {
            return result;
        }

        public ZoneBean getZone() {
            return zone;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setIsset(int isset) {
            this.isset = isset;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public void setZone(ZoneBean zone) {
            this.zone = zone;
        }

        public static class ZoneBean {
            private int value;

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }
    }

    /**
     * Section with result, errMsg, isset and a motion object holding three ints: enable, level and
     * triggerSpeaker.
     */
    public static class AlarmBean {
        private String errMsg;
        private int isset;
        private MotionBean motion;
        private int result;

        public String getErrMsg() {
            return errMsg;
        }

        public int getIsset() {
            return isset;
        }

        public MotionBean getMotion() {
            return motion;
        }

        public int getResult() {
            return result;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setIsset(int isset) {
            this.isset = isset;
        }

        public void setMotion(MotionBean motion) {
            this.motion = motion;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public static class MotionBean {
            private int enable;
            private int level;
            private int triggerSpeaker;

            public int getEnable() {
                return enable;
            }

            public int getLevel() {
                return level;
            }

            public int getTriggerSpeaker() {
                return triggerSpeaker;
            }

            public void setEnable(int enable) {
                this.enable = enable;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public void setTriggerSpeaker(int triggerSpeaker) {
                this.triggerSpeaker = triggerSpeaker;
            }
        }
    }

    /**
     * Section with result, errMsg and isset, plus an in object holding an enable int and an out
     * object holding a value int. The Java field names in and out are also the JSON keys.
     */
    public static class SoundBean {
        private String errMsg;
        private InBean in;
        private int isset;
        private OutBean out;
        private int result;

        public String getErrMsg() {
            return errMsg;
        }

        public InBean getIn() {
            return in;
        }

        public int getIsset() {
            return isset;
        }

        public OutBean getOut() {
            return out;
        }

        public int getResult() {
            return result;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setIn(InBean in) {
            this.in = in;
        }

        public void setIsset(int isset) {
            this.isset = isset;
        }

        public void setOut(OutBean out) {
            this.out = out;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public static class OutBean {
            private int value;

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        public static class InBean {
            private int enable;

            public int getEnable() {
                return enable;
            }

            public void setEnable(int enable) {
                this.enable = enable;
            }
        }
    }

    /**
     * Unlike AccountBean, this section has no overall result. Each list entry carries its own
     * oper, id, user, pass, result and errMsg, so every entry reports its own outcome.
     */
    public static class AccountAEDBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * All fields are Strings and ints, so implementing Serializable is enough for Java
         * serialization of an entry.
         */
        public static class ListBean implements Serializable {
            private String errMsg;
            private int id;
            private String oper;
            private String pass;
            private int result;
            private String user;

            public String getErrMsg() {
                return errMsg;
            }

            public int getId() {
                return id;
            }

            public String getOper() {
                return oper;
            }

            public String getPass() {
                return pass;
            }

            public int getResult() {
                return result;
            }

            public String getUser() {
                return user;
            }

            public void setErrMsg(String errMsg) {
                this.errMsg = errMsg;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setOper(String oper) {
                this.oper = oper;
            }

            public void setPass(String pass) {
                this.pass = pass;
            }

            public void setResult(int result) {
                this.result = result;
            }

            public void setUser(String user) {
                this.user = user;
            }
        }
    }

    /**
     * Has one result and errMsg for the whole list. Its entries hold only id, user and pass.
     */
    public static class AccountBean {
        private String errMsg;
        private List<ListBean> list;
        private int result;

        public String getErrMsg() {
            return errMsg;
        }

        public List<ListBean> getList() {
            return list;
        }

        public int getResult() {
            return result;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setResult(int result) {
            this.result = result;
        }

        /**
         * This is a different class from AccountAEDBean.ListBean even though the name is the same.
         * It has no result fields and is not Serializable.
         */
        public static class ListBean {
            private int id;
            private String pass;
            private String user;

            public int getId() {
                return id;
            }

            public String getPass() {
                return pass;
            }

            public String getUser() {
                return user;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setPass(String pass) {
                this.pass = pass;
            }

            public void setUser(String user) {
                this.user = user;
            }
        }
    }
}
