/*
 * Detects GNSS signal shading on the clockwise or anticlockwise side of the planned road
 * direction, using per-satellite SNR. updateMM stores the latest link info, and updateSlopeStatus
 * stamps a time that opens an identification window of mShadeIdentifyTimeGap. updateGnssStatus
 * records every GpsStatus snapshot into GnssStore. Inside that window, and with a usable link, it
 * also splits used-in-fix satellites into the two half-planes around the planned direction and
 * averages their SNR. shadeIdentify reads these snapshots: it first tries an absolute gap on the
 * newest one, then looks for a sustained SNR drop across recent snapshots with a steady direction.
 */
package com.didi.flp.gnss;

import android.location.GpsStatus;
import android.os.SystemClock;

import com.didi.flp.utils.ApolloProxy;
import com.didi.flp.utils.CoordinateUtils;
import com.didi.flp.utils.StringUtils;
import com.didi.vdr.entity.VDRLinkInfo;

import java.util.ArrayList;
import java.util.List;

public class GnssAssistManager {

    /**
     * Elapsed-realtime stamp of the last updateSlopeStatus call. Both updateGnssStatus and
     * shadeIdentify work only while now minus this stays within mShadeIdentifyTimeGap, so the
     * initial or cleared zero keeps the window closed once uptime exceeds the gap.
     */
    private long mLastUpdateSlopeStatusTs = 0;
    /**
     * Latest link info from updateMM. Its mPlanDirection is the base direction that splits the sky
     * into the two sides, and its mPlanLinkID must be positive to be used.
     */
    private VDRLinkInfo mLastMMInfo = null;

    /**
     * 隧道识别标志位
     */
    private boolean mIsShadeIdentify = false;
    /**
     * 参与识别的GnssStatusInfo的时间间隔 单位ms， 默认是30s 对应缓存容量是30个
     */
    private long mShadeIdentifyTimeGap = 30000L;
    /**
     * Gnss数据有效的事件 单位ms， 默认是2S
     */
    private long mGnssInfoValidTimeGap = 2000;

    /**
     * Gnss信号遮挡一定度数的判定 默认是5
     */
    private int mGnssAbsoluteThresholdValue = 5;

    /**
     * Gnss信号遮挡一定度数的判定 默认是4
     */
    private int mGnssRelativeThresholdValue = 4;

    /**
     * Gnss信号遮挡一定度数的判定 默认是10度
     */
    private int mGnssRelativeLineAngle = 10;

    /**
     * 相对值峰值后相邻信噪比的差值阈值 默认是1
     */
    private int mGnssRelativeChangeIntervalValid = 1;

    /**
     * 上次gnssstatus有效更新时间
     */
    private long mLastUpdateGnssStatusTime = 0;


    /**
     * Initialization-on-demand holder, so the constructor and its config read run once, on first
     * use.
     */
    public static GnssAssistManager getInstance() {
        return GnssAssistManager.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final GnssAssistManager INSTANCE = new GnssAssistManager();
    }


    private GnssAssistManager(){
        // Indexes follow ApolloProxy.getGnssShadeIdentifyConfigure. Indexes 1 and 2 arrive in
        // seconds and become milliseconds, for example 30 becomes 30000. A null config keeps the
        // field defaults.
        int[] config = ApolloProxy.getInstance().getGnssShadeIdentifyConfigure();
        if (config != null){
            mIsShadeIdentify = config[0] == 1;
            mShadeIdentifyTimeGap = 1000L * config[1];
            mGnssInfoValidTimeGap = 1000L * config[2];
            mGnssAbsoluteThresholdValue = config[3];
            mGnssRelativeThresholdValue = config[4];
            mGnssRelativeLineAngle = config[5];
            mGnssRelativeChangeIntervalValid = config[6];
            // The store capacity is set to the same count as the window's seconds, and only for a
            // positive value.
            if (config[1] > 0){
                GnssStore.getInstance().setMaxGnssStatusInfoCount(config[1]);
            }
        }

        StringUtils.force2Bamai(
                "gnss shade identify config: enable = " +  mIsShadeIdentify +
                ";mShadeIdentifyTime = " + mShadeIdentifyTimeGap +
                ";mGnssInfoValidTime = " + mGnssInfoValidTimeGap +
                ";mGnssAbsoluteThresholdValue = " + mGnssAbsoluteThresholdValue +
                ";mGnssRelativeThresholdValue = " + mGnssRelativeThresholdValue +
                ";mGnssRelativeLineAngle = " + mGnssRelativeLineAngle +
                ";mGnssRelativeChangeIntervalValid = " + mGnssRelativeChangeIntervalValid + ";"
        );
    }

    /**
     * 【隧道识别】
     * 思路：通过GnssStatus卫星信号的平均信噪比的绝对差和相对差的情况，来识别是否遮挡
     * @return 遮挡标志位
     */
    public GnssShadeIdentifyResult shadeIdentify(){

        if (!mIsShadeIdentify) {
            return null;
        }

        // Returns null outside the window opened by updateSlopeStatus; snapshots from that time
        // would carry no averages.
        if (SystemClock.elapsedRealtime() - mLastUpdateSlopeStatusTs > mShadeIdentifyTimeGap) {
            return null;
        }

        // Requires a positive link id and a direction within [0, 360].
        if (mLastMMInfo == null || mLastMMInfo.mPlanLinkID <= 0 ||
                mLastMMInfo.mPlanDirection < 0f || mLastMMInfo.mPlanDirection > 360f) {
            StringUtils.force2Bamai(
                    "GNSS:" + (mLastMMInfo == null ? "MM is null" : "MM is unvalid")
            );
            return null;
        }

        List<GnssStatusInfo> store = GnssStore.getInstance().getGnssStatusList();
        if (store == null || store.isEmpty()){
            StringUtils.force2Bamai("GNSS Status is null");
            return null;
        }

        // The newest snapshot sits last in the store and must be younger than
        // mGnssInfoValidTimeGap, 2000 ms by default.
        GnssStatusInfo latestInfo = store.get(store.size() - 1);
        if (SystemClock.elapsedRealtime() - latestInfo.getElapsedRealtime() > mGnssInfoValidTimeGap){
            StringUtils.force2Bamai("GNSS last data is unvalid");
            return null;
        }

        // A negative direction or average marks a snapshot without usable side data, so no
        // comparison is possible.
        if (latestInfo.getShadeIdentifyBaseDirection() < 0 || latestInfo.getAnticlockwiseSnrAvg() < 0
                || latestInfo.getClockwiseSnrAvg() < 0){
            StringUtils.force2Bamai("GNSS identify data is unvalid");
            return null;
        }

        GnssShadeIdentifyResult result = new GnssShadeIdentifyResult();
        result.setAnticlockwiseSnrAvg(latestInfo.getAnticlockwiseSnrAvg());
        result.setClockwiseSnrAvg(latestInfo.getClockwiseSnrAvg());
        result.setBaseDirection(latestInfo.getShadeIdentifyBaseDirection());

        // Absolute check. With anticlockwise 38 and clockwise 31, the gap 7 reaches the default 5,
        // so the weaker clockwise side is tagged 1 and returned at once, leaving the other tag
        // unset.
        if (Math.abs(result.getAnticlockwiseSnrAvg() - result.getClockwiseSnrAvg()) >= mGnssAbsoluteThresholdValue){
            if (result.getAnticlockwiseSnrAvg() > result.getClockwiseSnrAvg()){
                result.setClockwiseShadeTag(1);
            } else {
                result.setAnticlockwiseShadeTag(1);
            }
            return result;
        }

        // Walks from newest to oldest and inserts at index 0, so the lists end up oldest-first.
        // get(0) is always the next newer accepted snapshot.
        List<Float> mBaseDirections = new ArrayList<>();
        List<Float> mClockwiseSnrList = new ArrayList<>();
        List<Float> mAnticlockwiseSnrList = new ArrayList<>();

        for (int index = store.size() - 1; index >= 0; index-- ){
            GnssStatusInfo info = store.get(index);
            float baseDirection = info.getShadeIdentifyBaseDirection();
            float clockwiseSnr = info.getClockwiseSnrAvg();
            float anticlockwiseSnr = info.getAnticlockwiseSnrAvg();
            if (baseDirection < 0 || clockwiseSnr < 0 || anticlockwiseSnr < 0 ){
                break;
            }

            if (!mBaseDirections.isEmpty()) {
                // Stops where the direction turns. With newest 90, then 95 (diff 5, kept), then
                // 108 (diff 13 from 95, above 10), the run covers only 95 and 90.
                double absDiffDegree = CoordinateUtils.getAbsDiffAngle(baseDirection, mBaseDirections.get(0));
                if (absDiffDegree > mGnssRelativeLineAngle){
                    break;
                }
            }

            if (baseDirection >= 0){
                mBaseDirections.add(0, baseDirection);
                mClockwiseSnrList.add(0, clockwiseSnr);
                mAnticlockwiseSnrList.add(0, anticlockwiseSnr);
            }
        }

        if (mBaseDirections.isEmpty()){
            return result;
        } else {
            // Each side gets 1 for a sustained drop, else 0.
            result.setAnticlockwiseShadeTag(isRelativeShade(mAnticlockwiseSnrList));
            result.setClockwiseShadeTag(isRelativeShade(mClockwiseSnrList));
        }

        return result;

    }



    /**
     * Returns -1 for an empty list. Otherwise it finds the peak among all but the last (newest)
     * value, then checks from the peak to the newest. The result is 1 only if the peak exceeds the
     * newest by more than mGnssRelativeThresholdValue and no step after the peak rises by more
     * than mGnssRelativeChangeIntervalValid. For example, [30,34,33,31,29] peaks at 34; 34-29=5>4
     * and the steps -1,-2,-2 never rise, so it returns 1.
     */
    private int isRelativeShade(List<Float> list){
        if (list == null || list.isEmpty()){
            return -1;
        }
        float max = list.get(0);
        int maxIndex = 0;
        for (int index = 1; index < list.size() - 1; index ++ ){
            if (list.get(index) > max){
                max = list.get(index);
                maxIndex = index;
            }
        }

        List<Float> subList = list.subList(maxIndex, list.size());
        // Happens only for a single-element list, because the peak search skips the last index.
        if (subList.size() < 2){
            return 0;
        }

        if (subList.get(0) - subList.get(subList.size() - 1) > mGnssRelativeThresholdValue){
            for (int i = 1; i < subList.size(); i++){
                if (subList.get(i) - subList.get(i - 1) > mGnssRelativeChangeIntervalValid){
                    return 0;
                }
            }
        }else {
            return 0;
        }
        return 1;
    }

    /**
     * 更新GnssStatus集合， 用于依据顺逆时针来计算卫星平均信噪比
     */
    public void updateGnssStatus(GpsStatus gpsStatus, long currTime){
        if (!mIsShadeIdentify) {
            return;
        }

        // Repeated calls with the same currTime are ignored, so one timestamp yields one stored
        // snapshot.
        if (mLastUpdateGnssStatusTime == currTime){
            return;
        }

        GnssStatusInfo info = new GnssStatusInfo(gpsStatus, currTime);
        // Snapshots outside the window or without a valid link are still stored, but without a
        // base direction or averages.
        if (mIsShadeIdentify && SystemClock.elapsedRealtime() - mLastUpdateSlopeStatusTs <= mShadeIdentifyTimeGap){
            if (mLastMMInfo != null && mLastMMInfo.mPlanLinkID > 0){
                float direction = mLastMMInfo.mPlanDirection;
                if (direction > 0 && direction <= 360){
                    info.setShadeIdentifyBaseDirection(direction);
                }
                calculatorSatelliteSnrAvg(info);
            }
        }
        // The snapshot is added whether or not averages were computed; shadeIdentify later rejects
        // the ones without them.
        GnssStore.getInstance().addGnssStatus(info);
        mLastUpdateGnssStatusTime = currTime;
    }

    /**
     * 计算顺逆时针扫描区间的卫星平均信噪比
     */
    private void calculatorSatelliteSnrAvg(GnssStatusInfo info){
        float base = info.getShadeIdentifyBaseDirection();
        double oppositeDirection = CoordinateUtils.addAngle(base, 180);
        List<GnssStatusInfo.GnssSatelliteInfo> gps = info.getSatellites();

        float clockwiseAvg = 0;
        float anticlockwiseAvg = 0;
        int clockwiseCount = 0;
        int anticlockwiseCount = 0;
        for (int i = 0; i < gps.size(); i++){
            GnssStatusInfo.GnssSatelliteInfo gpsInfo = gps.get(i);
            float azimuth = gpsInfo.getAzimuth();
            boolean isFix = gpsInfo.isUsedInFix();
            float snr = gpsInfo.getSnr();

            boolean isClockwise;
            if (oppositeDirection < base){
                isClockwise = !((azimuth <= base) && (azimuth > oppositeDirection));
            } else {
                isClockwise = (azimuth >= base) && (azimuth <= oppositeDirection);
            }

            if (isClockwise){
                if (isFix){
                    // Running mean: with an average of 30 over 2 satellites and a new 36,
                    // (30*2+36)/3 = 32. A side with no satellites keeps 0.
                    clockwiseAvg = clockwiseCount == 0 ? snr : (clockwiseAvg * clockwiseCount + snr) / (clockwiseCount + 1);
                    clockwiseCount++;
                }
            } else {
                if (isFix){
                    anticlockwiseAvg = anticlockwiseCount == 0 ? snr : (anticlockwiseAvg * anticlockwiseCount + snr) / (anticlockwiseCount + 1);
                    anticlockwiseCount++;
                }
            }
        }

        info.setAnticlockwiseSnrAvg(anticlockwiseAvg);
        info.setClockwiseSnrAvg(clockwiseAvg);
    }

    /**
     * 上次更新综合时间
     */
    public void updateSlopeStatus(int status){
        // Only the call time matters; it opens or extends the identification window.
        mLastUpdateSlopeStatusTs = SystemClock.elapsedRealtime();
    }

    /**
     * 更新mm数据
     * @param info mm数据
     */
    public void updateMM(VDRLinkInfo info){
        mLastMMInfo = info;
    }

    /**
     * Empties the store and zeroes the stamps and link info, so the window stays closed until
     * updateSlopeStatus and updateMM run again.
     */
    public void clear(){
        GnssStore.getInstance().clear();
        mLastUpdateGnssStatusTime = 0;
        mLastUpdateSlopeStatusTs = 0;
        mLastMMInfo = null;
    }
}
