/*
 * Keeps one process-wide copy of two remotely loaded configs: a per-brand platform config and a
 * common config. load cancels any running fetches, builds one TCDNPlatFromCfg task for each and
 * executes both. Each task's listener replaces its field only when a non-null result arrives, so a
 * failed fetch keeps the previous values. Until a result is stored, the getters return "", false
 * or 0.
 */
package jd.dd.waiter.ui.cdn;

import android.os.Build;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.dd.waiter.http.entities.IeqCDNCommonResult;
import jd.dd.waiter.http.entities.IeqCDNPlatformResult;
import jd.dd.waiter.http.protocol.TCDNPlatFromCfg;
import jd.dd.waiter.util.CollectionUtils;

public class DDCDNConfig {
    private static DDCDNConfig ourInstance;
    // COMMON CFG
    public IeqCDNCommonResult mCommon;
    private TCDNPlatFromCfg mCommonCfg;

    // Platform config
    public IeqCDNPlatformResult mPlatForm;
    private List<HttpTaskRunner> mRunner;
    private TCDNPlatFromCfg mTaskCfg;

    /**
     * Created lazily on the first call and shared afterwards.
     */
    public static DDCDNConfig instance() {
        if (ourInstance == null) {
            synchronized (DDCDNConfig.class) {
                if (ourInstance == null) {
                    ourInstance = new DDCDNConfig();
                }
            }
        }
        return ourInstance;
    }

    private DDCDNConfig() {
    }

    /**
     * Cancels every task from the last load, newest first; the list itself is kept until load
     * replaces it.
     */
    public void cancel() {
        if (mRunner != null) {
            int size = mRunner.size();
            for (int i = size - 1; i >= 0; i--) {
                HttpTaskRunner runner = mRunner.get(i);
                if (runner != null) {
                    runner.cancel();
                }
            }
        }
    }

    /**
     * 获得 PLATFROM
     *
     * @return PLATFROM
     */
    public IeqCDNPlatformResult getCDNPlatformResult() {
        return mPlatForm;
    }

    /**
     * Returns "" until a platform config has been loaded.
     */
    public String getPlatFromSolvePolicyURL() {
        String ret = "";
        if (mPlatForm != null) {
            ret = mPlatForm.url;
        }
        return ret;
    }

    public boolean isPCScanLoginSwtichOpen() {
        return mCommon == null ? false : mCommon.isPCScanLogin();
    }

    public int getInitialExtraHeartbeats() {
        return mCommon == null ? 0 : mCommon.getInitialHeartBeats();
    }

    public void load() {
        cancel();

        // Platform config
        String service = DDCDNServiceEnum.SERVICE_COMMON
                .replace("config.json", Build.BRAND.toLowerCase() + ".json");
        mRunner = new ArrayList<>();
        mTaskCfg = new TCDNPlatFromCfg(service, IeqCDNPlatformResult.class);
        mTaskCfg.setOnEventListener(new HttpTaskRunner.IEventListener() {
            @Override
            public void onFinished(Message msg) {
                // Reads mTaskCfg when the task finishes, so a later load that replaced the field
                // would make this read the newer task.
                if (mTaskCfg != null) {
                    IeqCDNPlatformResult mRet = (IeqCDNPlatformResult) mTaskCfg.result;
                    if (mRet != null) {
                        mPlatForm = mRet;
                    }
                }
            }
        });
        mRunner.add(mTaskCfg);

        // Common config
        mCommonCfg = new TCDNPlatFromCfg(DDCDNServiceEnum.SERVICE_COMMON, IeqCDNCommonResult.class);
        mCommonCfg.setOnEventListener(new HttpTaskRunner.IEventListener() {
            @Override
            public void onFinished(Message msg) {
                if (mCommonCfg != null) {
                    IeqCDNCommonResult mRet = (IeqCDNCommonResult) mCommonCfg.result;
                    if (mRet != null) {
                        mCommon = mRet;
                    }
                }
            }
        });
        mRunner.add(mCommonCfg);

        // RUN
        int size = CollectionUtils.size(mRunner);
        for (int i = 0; i < size; i++) {
            HttpTaskRunner task = mRunner.get(i);
            task.execute();
        }
    }
}
