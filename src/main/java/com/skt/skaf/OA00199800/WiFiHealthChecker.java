package com.skt.skaf.OA00199800;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;

import java.net.NetworkInterface;

/** 
 @class  WiFi 상태를 검사하는 Thread Class
 */
public class WiFiHealthChecker extends Thread {
    private static final String LOGTAG = "AOMC";
    private static final String SUBTAG = " - [WHC]";

    private static WifiManager m_wifiManager = null;
    private static PowerManager.WakeLock m_wakeLock = null;

    private static final int WIFI_HEALTH_CHECK_TIME = 30 * 1000; /* 30sec */
    private static final int CHECK_INTERVAL = 5 * 1000; /* 5sec */

    private static final int PING_CHECK_FAIL_COUNT = 3;
    private static final int RSSI_CHECK_FAIL_COUNT = 3;

    /* ping test 실패한 횟수 */
    private int m_failPingCount = 0;
    private int m_lowRssiCount = 0;

    /* Thread가 종료되어야 하는지 여부 */
    private boolean m_isRunnable = true;

    /* Listener instance */
    private IWiFiHealthCheckerListener m_listener = null;

    /**
     * 멤버 변수 초기화 & Listener instance assign
     */
    public WiFiHealthChecker(IWiFiHealthCheckerListener listener) {
        m_listener = listener;
    }

    /**
     * Health check에 필요한 모든 정보들을 초기화 한다.
     */
    public void init() {
        AOMLog.w(LOGTAG, "IN init : WiFiHealthChecker");

        /* WifiManager instance 생성 */
        m_wifiManager = (WifiManager) m_listener.GetContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * @param isSuccess
     *            boolean : Health check 결과
     * @brief WakeLock을 해제하고 Listener에게 결과를 전달한다.
     */
    private void sendMessage(boolean isSuccess) {

        /* 기기의 WakeLock 해제 */
        if (m_wakeLock != null && m_wakeLock.isHeld()) {
            m_wakeLock.release();
            // Cleared so the next run() creates a new lock. The lock is released before the
            // listener is called.
            m_wakeLock = null;
            AOMLog.d(LOGTAG, SUBTAG + "  Stop CPU Wake-Lock..! : sendMessage() : WiFiHealthChecker");
        }

        /* Listener에게 Result 전송 */
        m_listener.OnHealthCheckResult(isSuccess);
    }

    /**
     * @fn private boolean pingTest()
     * @brief Ping으로 인터넷 가능한지 확인한다.
     */
    private boolean pingTest() {
        boolean result = false;

        AOMLog.w(LOGTAG, SUBTAG + "  IN pingTest : WiFiHealthChecker");
        int ret = 0;
        try {
            NetworkInterface intf = ConnectivityControl.getWifiNetworkInterface(m_listener.GetContext());
            if (intf == null) {
                /* 명백한 실패 */
                return result;
            }
            String intfName = intf.getName();
            int idx;

            /* 핑 체크 */
            for (idx = 0; idx < ConnectivityControl.PING_CANDIDATES.length; idx++) {
                String strDnsAddr = ConnectivityControl.PING_CANDIDATES[idx];

                AOMLog.w(LOGTAG, SUBTAG + "  DNS ip : " + strDnsAddr + " : pingTest : WiFiHealthChecker");
                ret = ConnectivityControl.pingHostname(strDnsAddr, intfName);
                // 1 means success and -1 means a fatal error. Both end the scan early. Any other
                // value moves on to the next candidate.
                if (ret == 1) {
                    // 성공
                    break;
                } else if (ret == -1) {
                    /* 치명적인 에러 발생 */
                    break;
                }
            }

            /* ping test 결과 수신 */
            if (idx == ConnectivityControl.PING_CANDIDATES.length) {
                m_failPingCount++;
                AOMLog.e(LOGTAG, SUBTAG + "  m_failPingCount: " + Integer.toString(m_failPingCount));
                if (m_failPingCount < PING_CHECK_FAIL_COUNT) {
                    return true; // 실패 횟수가 PING_CHECK_FAIL_COUNT 미만이면 무시
                } else {
                    m_failPingCount = 0;
                }
            }

        } catch (Exception e) {
            AOMLog.e(LOGTAG, SUBTAG + "  Exception - " + AOMLog.PrintException(e)
                + " : m_pingTestRunnable : WiFiHealthChecker");
        }
        // The result depends only on the last pingHostname value. It is true for 1 and also for
        // -1, and false when an exception came before any ping.
        if (ret != 0)
            result = true;
        return result;
    }

    /**
     * @fn private boolean checkRSSILevel()
     * @brief AP의 Signal 세기를 확인한다.
     */
    private boolean checkRSSILevel() {
        boolean result = false;
        /* RSSI LEVEL 수신 */

        AOMLog.w(LOGTAG, SUBTAG + "  IN checkRSSILevel : WiFiHealthChecker");
        // Takes 10 samples 100 ms apart, so each call blocks about 1 second.
        int rssi = getRSSILevel(m_listener.GetContext(), 1000, 100);

        /* RSSI LEVEL 확인 */
        AOMLog.w(LOGTAG, SUBTAG + "  RSSI Level : " + String.valueOf(rssi) + " : checkRSSILevel : WiFiHealthChecker");
        // compareSignalLevel is negative when rssi is weaker than the limit.
        if (WifiManager.compareSignalLevel(rssi, AOMLoginManager.RSSI_LIMIT_HEALTHCHECK) < 0) {
            // The count is not cleared by good readings. It fails on the RSSI_CHECK_FAIL_COUNT-th
            // low reading in a run; the count starts at 0 and holds the earlier low readings.
            if (m_lowRssiCount >= RSSI_CHECK_FAIL_COUNT - 1) {
                m_lowRssiCount = 0;
                AOMLog.e(LOGTAG, SUBTAG + "  RSSI Level goes under minimum Strength "
                    + Integer.toString(RSSI_CHECK_FAIL_COUNT)
                    + " times.  : checkRSSILevel : WiFiHealthChecker");
                return result;
            } else {
                m_lowRssiCount++;
                AOMLog.e(LOGTAG, SUBTAG + "  RSSI Level goes under minimum Strength. m_lowRssiCount = "
                    + Integer.toString(m_lowRssiCount)
                    + " : checkRSSILevel : WiFiHealthChecker");
            }
        }
        result = true;
        return result;
    }

    /***
     * @fn public static int getRSSILevel(final Context context, int duration, int interval)
     * @brief 여러번 체크 후, 평균값을 내서 return하는 함수
     * @param context
     *            사용하는 Context
     * @param duration
     *            Wi-Fi 상태를 측정하는 시간
     * @param interval
     *            Wi-Fi 상태를 측정하는 간격
     * @return RSSI Level
     */
    public static int getRSSILevel(final Context context, int duration, int interval) {

        AOMLog.w(LOGTAG, SUBTAG + "  IN [duration: " + String.valueOf(duration) + ", interval: "
            + String.valueOf(interval) + "] : getRSSILevel : WiFiHealthChecker");
        /* Wi-Fi 상태 측정하는 시간(duration)과 간격(interval) 이용하여 몇번 반복할 지 계산 한다. */
        int rssi = 0;
        // Starting bounds: any reading above -200 raises the maximum, and any reading below -10
        // lowers the minimum.
        int maxRssi = -200;
        int minRssi = -10;
        int count = duration / interval;

        for (int i = 0; i < count; i++) {

            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();

            int temp = wi.getRssi();

            /* 해당 rssi 값 더해 주고, 최고, 최소값 기억 */
            rssi += temp;
            if (maxRssi < temp)
                maxRssi = temp;
            if (minRssi > temp)
                minRssi = temp;

            /* 다음 측정을 위해서 해당 간격만큼 sleep... */
            try {
                Thread.sleep(interval);
            } catch (Exception e) {
                // Catching InterruptedException clears the thread's interrupt status. An interrupt
                // during sampling is therefore absorbed here, and run() stops only through
                // m_isRunnable.
                ;
            }

        }

        /* 최고, 최소값 제외하고 평균을 구하여 리턴한다. */
        return (rssi - maxRssi - minRssi) / (count - 2);
    }

    /**
     * @fn public void interrupt()
     * @brief Health check를 중단 시킨다.
     */
    @Override
    public void interrupt() {
        AOMLog.w(LOGTAG, SUBTAG + "  IN interrupt : WiFiHealthChecker");
        // The flag is set before the interrupt, so the loop still stops if the interrupt lands
        // outside Thread.sleep(CHECK_INTERVAL).
        m_isRunnable = false;

        super.interrupt();
    }

    /**
     * @fn run()
     * @brief Thread의 주요 로직으로 주기적으로 health check 를 요청하는 run() 함수
     */
    @Override
    public void run() {
        Looper.prepare();
        /* Health Check time(WIFI_HEALTH_CHECK_TIME) 만큼 지정한 주기(CHECK_INTERVAL)로 계속 체크한다. */
        int start = 0;
        int checkcount = 0;
        boolean ret = false;

        AOMLog.w(LOGTAG, SUBTAG + " ===========================================================");
        AOMLog.w(LOGTAG, SUBTAG + "  Start WiFiHealthChecker thread.. : run : WiFiHealthChecker");
        AOMLog.w(LOGTAG, SUBTAG + " ===========================================================");

        /* 처음에 WakeLock 얻어오기 */
        PowerManager pw = (PowerManager) m_listener.GetContext().getSystemService(Context.POWER_SERVICE);

        // m_wakeLock is static. A lock another checker still holds is reused rather than acquired
        // again.
        if (m_wakeLock == null || m_wakeLock.isHeld() == false) {
            m_wakeLock = pw.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SMSReceive");
            AOMLog.d(LOGTAG, SUBTAG + "  Start CPU Wake-Lock while Health check running..  run() : WiFiHealthChecker");
            m_wakeLock.acquire();
        }

        /* Health check 시도 횟수 및 low rssi 확인 변수 초기화 */
        m_lowRssiCount = 0;
        // 30000 / 5000 gives 6 checks. Each one starts after a 5-second sleep.
        checkcount = WIFI_HEALTH_CHECK_TIME / CHECK_INTERVAL;
        m_failPingCount = 0;

        /* 매 주기마다 pingTest() 함수와 checkRSSILevel() 함수를 호출하여 인터넷과 RSSI 상태를 체크한다. */
        try {
            for (int i = start; m_isRunnable && i < checkcount; i++) {
                Thread.sleep(CHECK_INTERVAL);
                AOMLog.v(LOGTAG, "2", "TRY    ", "Wi-Fi Health Check... " + i + " / " + checkcount);

                AOMLog.w(LOGTAG, SUBTAG + "  -------------------------------------------------");

                ret = pingTest();
                // The RSSI check is skipped when the ping fails.
                if (ret == false) {
                    /* Ping Test 실패 하면 하위 check들은 pass 하고 결과 전송 */
                    AOMLog.v(LOGTAG, "2", "FAIL   ", "Ping Test Failed..");
                    sendMessage(false);
                    AOMLog.w(LOGTAG, SUBTAG + "  -------------------------------------------------");
                    return;
                }

                ret = checkRSSILevel();
                if (ret == false) {
                    /* RSSI 미달 하면 결과 전송 */
                    AOMLog.v(LOGTAG, "2", "FAIL   ", "RSSI Check Failed..");
                    sendMessage(false);
                    AOMLog.w(LOGTAG, SUBTAG + "  -------------------------------------------------");
                    return;
                }
                AOMLog.w(LOGTAG, SUBTAG + "  -------------------------------------------------");
            }
        } catch (InterruptedException e) {
            // An interrupt during the 5-second sleep ends the run as a failure.
            m_lowRssiCount = 0;
            m_failPingCount = 0;
            /* 실패 처리.. */
            sendMessage(false);
            return;
        }

        // A run that interrupt() stopped outside the sleep did not finish its checks.
        sendMessage(m_isRunnable);
    }
}
