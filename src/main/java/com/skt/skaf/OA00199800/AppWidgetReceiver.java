package com.skt.skaf.OA00199800;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * AppWidgetReceiver - 위젯의 이벤트(초기 생성, 사용자 인터렉션)를 수신
 *
 */
public class AppWidgetReceiver extends AppWidgetProvider {
	private static final String LOGTAG = "AOMC";
	/**
	 * These are static because the system creates a new receiver instance for each broadcast; they
	 * live only as long as the process.
	 */
	public static boolean m_loginstate = false;	
	public static int[] m_widgetIds;
	public static Intent m_Intent = null;
	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		AOMLog.d(LOGTAG, "IN onUpdate : AppWidgetReceiver");
		AOMLog.d(LOGTAG, "appWidgetIds.length["+appWidgetIds.length+"] Login-State["+m_loginstate+"] : onUpdate : AppWidgetReceiver");
		
		// Service를 기동시킴.
		// Service 로 부터는 Broadcast Receive를 통해서 상태값을 받음.
		Intent si = new Intent(context, AOMClientManager.class);
		// The service is started on every update and reports login state back through the
		// WIDGET_UPDATE broadcast.
		context.startService(si);
		m_widgetIds = appWidgetIds;
		// Perform this loop procedure for each App Widget that belongs to this provider
		for(int i=0; i<appWidgetIds.length; i++){
			int appWidgetId = appWidgetIds[i];
			
			// 구동 설정 액티비티 수행을 위한 인텐트 생성
			Intent intent = new Intent(context, AOMConfigurator.class);
			intent.setAction("com.skt.aom.intent.Action");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Request code 0 with no flags gives all widgets the same PendingIntent.
			PendingIntent pending = PendingIntent.getActivity(context,0,intent,0);
			
			// 위젯의 UI 구성, 액션을 매칭시킴.
			RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.appwidget);
			view.setOnClickPendingIntent(R.id.ImageButton01, pending);
			
			// 현재 위젯의 로그인 상태에 따라 다른 이미지(로그인 아닌 상태, 로그인 상태)를 표시한다.
			if (m_loginstate)	view.setImageViewResource(R.id.ImageButton01, R.drawable.widget_on);
			else view.setImageViewResource(R.id.ImageButton01, R.drawable.widget_off);
			
			AOMLog.d(LOGTAG, "Widget Seq.[" + i + "] updateAppWidget[" + appWidgetId + "] : onUpdate : AppWidgetReceiver");
			appWidgetManager.updateAppWidget(appWidgetId, view);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AOMLog.d(LOGTAG, "##onReceive : action=" + intent.getAction() + " : AppWidgetReceiver");
		
		// Service로 부터의 Broadcast Receive를 통해서 현재 상태값(로그인 상태 여부)을 받으며, 이 값을 통해
		// 실제 위젯을 그리기 위해서는 onUpdate를 Enforcement 시켜줘야만 한다.
		// 저장해 둔 APPWIDGET_UPDATE 인텐트를 Parent Class로 넘겨서 onUpdate가 다시 수행되도록 한다.
		if ( intent.getAction().equals("com.skt.aom.intent.WIDGET_UPDATE") ) {
			m_loginstate = intent.getBooleanExtra("loginState", false);
			AOMLog.d(LOGTAG, "Update login-state=" + m_loginstate + " : onUpdate : AppWidgetReceiver");
		
			// Replaying the saved APPWIDGET_UPDATE makes the parent call onUpdate, which redraws
			// with the new state. If none has been saved yet, the WIDGET_UPDATE intent itself is
			// passed on below.
			if (m_Intent != null) {
				// Every widget of this provider is redrawn, not only the one the saved intent names.
				m_Intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AppWidgetReceiver.class)));
				super.onReceive(context, m_Intent);
				return;
			}
		} else if( intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE") ) {
			m_Intent = intent;
		}
		
		super.onReceive(context, intent);
	}
       
}
