/*
 * A schedule output action that uploads generated files to an FTP server. Its settings (address,
 * port, save path, username, password) are persisted through OBJECT_MAPPER and travel as JSON
 * through createJSONConfig and analyzeJSON. doFileAction calls doFTP, which uses reflection to
 * find out which FtpClient API is present. If a static create method exists, it uses connect,
 * login with a char[] password, changeDirectory, setBinaryType, putFileStream and close. Otherwise
 * it instantiates the client directly and uses openServer, login, cd, binary, put and closeServer.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.fun.FileSenderProcessor;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.sql.Types;

import sun.net.TelnetOutputStream;
import sun.net.ftp.FtpClient;

/**
 * 将输出的文件以ftp的形式给到用户确定的服务器地址.
 *
 */
public class FTPTransmission extends AbstractOutputFileAction {

    public static final String TABLE_NAME = "fr_schedule_ftp";
    private static FRLogger log = FRLogger.getLogger();
    /**
     * Maps each persisted property to a column of the same name; id is the primary key.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(FTPTransmission.class,
            new Table(TABLE_NAME),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("serverAddress", Types.VARCHAR, "serverAddress", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("port", Types.INTEGER, "port", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("savePath", Types.VARCHAR, "savePath", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("username", Types.VARCHAR, "username", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("password", Types.VARCHAR, "password", new ColumnSize(255), true),
            }

    );
    private static final long serialVersionUID = 1L;
    /**
     * Stays -1 for an instance created fresh in analyzeJSON, because analyzeJSON never calls
     * setId.
     */
    private long id = -1;
    private String serverAddress = null;
    private int port = -1;
    private String savePath = null;
    private String username = null;
    private String password = null;
    /**
     * Copy buffer size. A 2500-byte file is read in chunks of 1024, 1024 and 452 bytes before read
     * returns -1.
     */
    private int arraySizeForFileBytes = 1024;

    public String getServerAddress() {
        return this.serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getSavePath() {
        return this.savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public ObjectTableMapper objectTableMapper2Register() {
        return OBJECT_MAPPER;
    }

    /**
     * 用 FileSenderProcessor 过滤要发送的文件, 未配置时使用默认实现.
     *
     * @param fileGenerated - 已经生成的文件
     * @return 进一步的, 业务所要处理的文件.
     */
    @Override
    public File[] getFilesToDealWith(File[] fileGenerated) {
        // The plugin processor is looked up on every call; DefaultFileSenderProcessor is used when
        // none is registered.
        FileSenderProcessor processor = ExtraPlatformClassManager.getInstance().getFileSenderProcessor();
        if (processor == null) {
            processor = new DefaultFileSenderProcessor();
        }
        return processor.filterFiles(fileGenerated);
    }

    /**
     * ftp 输出没有对应的外键.
     *
     * @return null
     */
    @Override
    public CompatiableIDFCMapper getExtraOutputFileActionForeignKey() {
        return null;
    }

    public void doFTP(File[] filePathList) throws Exception {
        Class clazz = FtpClient.class;
        Object ftpClientObj;
        // Records which FtpClient API is in use. It picks the method set in initMethod and the
        // close method name in finally.
        Boolean needCreate = true;
        try {
            // 新版 FtpClient 通过 create 创建实例, 没有 create 方法时直接实例化
            ftpClientObj = clazz.getMethod("create").invoke(clazz);
        } catch (NoSuchMethodException e) {
            // Older API path: the client is created through its no-argument constructor, and
            // needCreate is cleared so the older method names are used.
            ftpClientObj = clazz.newInstance();
            needCreate = false;
        }
        TelnetOutputStream os = null;
        FileInputStream is = null;
        try {
            // Connecting and logging in happen inside initMethod, so any failure there is wrapped
            // in FTPException and the client is still closed in finally.
            Method[] methods = initMethod(needCreate, clazz, ftpClientObj);
            Method cd = methods[0];
            Method binary = methods[1];
            Method put = methods[2];
            // The client changes directory only when savePath is not blank; otherwise files go to
            // whatever directory the server uses after login.
            if (StringUtils.isNotBlank(getSavePath())) {
                cd.invoke(ftpClientObj, getSavePath());
            }
            // Binary mode is set once, before any upload, so file bytes are sent without text-mode
            // translation.
            binary.invoke(ftpClientObj);
            for (File filePath : filePathList) {
                // A null or missing entry aborts the whole loop; files uploaded before it remain
                // on the server.
                if (filePath == null || !filePath.exists()) {
                    throw new IOException("File does not exit!");
                }
                // The remote file gets only the local file's name, with no directory part; it
                // lands in the directory chosen above.
                os = (TelnetOutputStream) put.invoke(ftpClientObj, filePath.getName());
                is = new FileInputStream(filePath);

                byte[] bytes = new byte[arraySizeForFileBytes];
                int c;
                while ((c = is.read(bytes)) != -1) {
                    os.write(bytes, 0, c);
                }
                os.flush();
                // Streams are closed after each file. The finally block closes whatever streams
                // the variables hold at that point, which covers a failure partway through a copy.
                os.close();
                is.close();
            }
        } catch (Exception e) {
            // Every failure is logged and rethrown as FTPException; doFileAction logs it again
            // before passing it on.
            ScheduleLogUtils.error(e);
            throw new FTPException(e);
        } finally {
            if (is != null) {
                is.close();
            }
            //完成数据传输
            if (os != null) {
                os.close();
            }
            // Runs after both success and failure. If this close call throws, that exception
            // replaces any exception already propagating from the try block.
            clazz.getMethod(needCreate ? "close" : "closeServer").invoke(ftpClientObj);
        }
    }

    /**
     * 按 FtpClient 的版本连接并登录, 返回切换目录、设置二进制模式和上传文件的方法.
     */
    private Method[] initMethod(boolean needCreate, Class clazz, Object ftpClientObj) throws Exception {
        Method cd;
        Method binary;
        Method put;
        if (needCreate) {
            // Newer API: connect takes an InetSocketAddress built from serverAddress and port, and
            // login takes the password as a char array.
            clazz.getMethod("connect", SocketAddress.class).invoke(ftpClientObj, new InetSocketAddress(getServerAddress(), getPort()));
            clazz.getMethod("login", String.class, char[].class).invoke(ftpClientObj, getUsername(), getPassword().toCharArray());
            cd = clazz.getMethod("changeDirectory", String.class);
            binary = clazz.getMethod("setBinaryType");
            put = clazz.getMethod("putFileStream", String.class);
        } else {
            // Older API: openServer takes the host and port separately, and login takes the
            // password as a String.
            clazz.getMethod("openServer", String.class, int.class).invoke(ftpClientObj, getServerAddress(), getPort());
            clazz.getMethod("login", String.class, String.class).invoke(ftpClientObj, getUsername(), getPassword());
            cd = clazz.getMethod("cd", String.class);
            binary = clazz.getMethod("binary");
            put = clazz.getMethod("put", String.class);
        }
        // The order is fixed as cd, binary, put, because doFTP reads the methods by index 0, 1 and
        // 2.
        return new Method[]{cd, binary, put};
    }

    /**
     * 附件的执行过程.
     */
    @Override
    public void doFileAction(File[] fileGenerated) throws Exception {
        try {
            doFTP(fileGenerated);
        } catch (Exception e) {
            ScheduleLogUtils.error(e);
            throw e;
        }
    }

    @Override
    public JSONObject createJSONConfig() throws JSONException {
        // The keys match those analyzeJSON reads, including id, so this output can be passed back
        // to update the same stored record.
        JSONObject jo = new JSONObject();
        // id
        jo.put("id", getId());
        // 服务器地址
        jo.put("serverAddress", getServerAddress());
        // 端口
        jo.put("port", getPort());
        // 保存地址
        jo.put("savePath", getSavePath());
        // 用户名
        jo.put("username", getUsername());
        // 密码
        jo.put("password", getPassword());
        return jo;
    }

    @Override
    public OutputFileAction analyzeJSON(JSONObject jo) {
        try {
            FTPTransmission ftpac = null;
            long id = -1;
            // If "id" is present, the stored record is loaded from the DAO session and its fields
            // are overwritten. If it is absent, a new instance with id -1 is created.
            if (jo.has("id")) {
                id = jo.getLong("id");
                // 是修改
                ftpac = (FTPTransmission) ScheduleContext.createDAOSession().load(FTPTransmission.class, id);
            } else {
                // 是新增
                ftpac = new FTPTransmission();
            }

            String serverAddress = jo.optString("serverAddress");
            // Missing values fall back to port 21, save path "/" and username "anonymous";
            // serverAddress and password use optString's own default.
            int port = jo.optInt("port", 21);
            String savePath = jo.optString("savePath", "/");
            String username = jo.optString("username", "anonymous");
            String password = jo.optString("password");

            ftpac.setServerAddress(serverAddress);
            ftpac.setPort(port);
            ftpac.setSavePath(savePath);
            ftpac.setUsername(username);
            ftpac.setPassword(password);

            return ftpac;
        } catch (JSONException e) {
            // A JSONException, for example when "id" is not a number, is logged and this method
            // returns null instead of throwing, so callers must handle null.
            ScheduleLogUtils.error(e);
            return null;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String getJsonTag() {
        return "ftpTransmission";
    }

    @Override
    public boolean isEmailNotification() {
        // FTP output never sends an email notification.
        return false;
    }
}
