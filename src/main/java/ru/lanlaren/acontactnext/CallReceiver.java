package ru.lanlaren.acontactnext;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import app.callfilter.web.PhoneNumberUtils2;
import app.model.BlockedNumberList;
import app.settings.ContactUtils;
import app.settings.CallNotificationReceiver;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class CallReceiver extends CallNotificationReceiver
{
	public static int lastCallState = TelephonyManager.CALL_STATE_IDLE;
	public static boolean inCall = false;

	public static TelephonyManager telephonyManager  = null;
	public static Object telephonyService  = null;
	public static Method endCallMethod  = null;
	public static boolean reflectionReady = false;
	public static boolean retryEndCall = false;

	public static BlockedNumberList blockedNumbers = null;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final Date nowDate = new Date();

		if (CallReceiver.blockedNumbers == null) loadBlockedNumbers(context);
		if (!reflectionReady)
		{
			if (com.nabinbhandari.android.permissions.AppPermissions.canEndCalls(context)) initTelephonyReflection(context);
			else reflectionReady = true;
		}

		final String action = intent.getAction();

		if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
		{
			// Если приложение находится в ожидании разрешений - не обрабатываем события изменения состояния телефона.
			if (myApplication.needsPermissionPrompt) return;

			// Здесь мы узнаём о текущем состоянии телефона.

			int callState = 0;
			final String intentState = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
			// Сначала мы узнаём, о том, что телефон находится в состоянии ожидания ответа (кто-то звонит)
			if (intentState.equals(TelephonyManager.EXTRA_STATE_RINGING))
			{
				callState = 1;
				phoneNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

				if (!myApplication.hasPhoneStatePermission)
				{
					callBeginDate = nowDate;
				}

				// Проверяем, находится ли номер звонящего в списке блокировки.
				if (blockedNumbers.isBlocked(PhoneNumberUtils2.stripSeparators(phoneNumber)))
				{
					callAnswered = true;

					if (com.nabinbhandari.android.permissions.AppPermissions.canEndCalls(context))
					{
						// Давим звонок.
						callNotified = false;

						// Сначала пытаемся завершить вызов через ITelephony, полученный из ServiceManager.
						int endCallResult = 0;
						try {
							Class<?> iTelephonyClz = Class.forName("com.android.internal.telephony.ITelephony");
							Class<?> iTelephonyStubClz = iTelephonyClz.getClasses()[0];
							Class<?> serviceManagerClz = Class.forName("android.os.ServiceManager");
							Class<?> serviceManagerStubClz = Class.forName("android.os.ServiceManagerNative");
							Method getServiceMethod = serviceManagerClz.getMethod("getService", String.class);
							Method asInterfaceMethod = serviceManagerStubClz.getMethod("asInterface", IBinder.class);
							Binder fakeBinder = new Binder();
							fakeBinder.attachInterface(null, "fake");
							IBinder phoneBinder = (IBinder) getServiceMethod.invoke(asInterfaceMethod.invoke(null, fakeBinder), "phone");
							Object phoneStub = iTelephonyStubClz.getMethod("asInterface", IBinder.class).invoke(null, phoneBinder);
							iTelephonyClz.getMethod("endCall").invoke(phoneStub);
							endCallResult = 1;
						}
						catch (Exception e)
						{
							ContactUtils.logMessage('e', false, "PCR", e.toString());
							// Не смогли остановить вызов первым методом. Давим вторым.
							endCallResult = 0;
						}

						if (endCallResult == 0)
						{
							if (!reflectionReady || telephonyService == null || endCallMethod == null) initTelephonyReflection(context);

							// Пытаемся завершить звонок.
							retryEndCall = true;
							if (!endCallViaReflection(context))
							{
								// Здесь мы добрались до крайней меры - попытки завершить входящий звонок, имитировав
								// нажатие на кнопку телефонной гарнитуры.
								try
								{
									Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
									headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
									Intent currentHeadsetIntent = myApplication.appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
									String oldHookStateStr  = currentHeadsetIntent != null ? String.valueOf(currentHeadsetIntent.getIntExtra("state", 0)) : null;
									headSetUnPluggedintent.putExtra("state", 1);
									headSetUnPluggedintent.putExtra("name", "Headset");
									myApplication.appContext.sendOrderedBroadcast(headSetUnPluggedintent, null);

									Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
									buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
									myApplication.appContext.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

									Intent buttonDownContext = new Intent(Intent.ACTION_MEDIA_BUTTON);
									buttonDownContext.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
									context.sendOrderedBroadcast(buttonDownContext, "android.permission.CALL_PRIVILEGED");

									if (!"1".equals(oldHookStateStr))
									{
										headSetUnPluggedintent.putExtra("state", 0);
										myApplication.appContext.sendOrderedBroadcast(headSetUnPluggedintent, null);
									}
								}
								catch (Exception e)
								{
									ContactUtils.logMessage('e', false, "PCR", e.toString());
								}
							}
						}
					}
					else callNotified = true;
				}
				else
				{
					// Номер не в списке блокировки - звонок не трогаем.
					callAnswered = false;
					callNotified = false;
				}
			}
			else if (intentState.equals(TelephonyManager.EXTRA_STATE_IDLE))
			{
				// После ожидания ответа или после окончания соединения телефон переключается в состояние покоя (IDLE).
				callState = 0;
			}
			else if (intentState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
			{
				// После того, как трубка была поднята телефон переключается в состояние OFFHOOK
				// независимо от того, было ли это входящее или исходящее соединение.
				callState = 2;
			}

			if (lastCallState != callState)
			{
				// В зависимости от полученного состояния телефона и предыдущего состояние, мы можем определить,
				// что совершается - исходящий вызов, входящий вызов или только что начавшийся, пропущенный,
				// завершенный или отклоненный
				switch (callState)
				{
					case 1:
						// Начался входящий вызов.

						inCall = true;

						if (!myApplication.hasPhoneStatePermission)
						{
							callAnswerDate = callBeginDate;
							callRejected = false;
						}

						// Если настроена вибрация при звонке - запускаем её.
						if (!callAnswered && MainActivity.vibrateOnRing) vibrate(context, MainActivity.ringVibratePattern);
						break;
					case 2:
						// Здесь либо начался исходящий вызов, либо поднята трубка при звонке, ожидавшем ответа.

						if (lastCallState != TelephonyManager.CALL_STATE_RINGING)
						{
							inCall = false;

							if (!myApplication.hasPhoneStatePermission)
							{
								// Если настроена вибрация при исходящем звонке - запускаем её.
								if (MainActivity.vibrateOnDialing) vibrate(context, MainActivity.dialingVibratePattern);

								callAnswerDate = nowDate;
							}
						}
						else
						{
							inCall = true;

							if (!myApplication.hasPhoneStatePermission)
							{
								// Если настроена вибрация при ответе на звонок - запускаем её.
								if (MainActivity.vibrateOnAnswer) vibrate(context, MainActivity.answerVibratePattern);
							}
						}
						break;
					case 0:
						if (lastCallState == TelephonyManager.CALL_STATE_RINGING)
						{
							// Звонящий отключился, трубка не поднималась.
							if (!myApplication.hasPhoneStatePermission) notifyCallEnded(context, phoneNumber, callBeginDate, nowDate);
						}
						else
						{
							if (inCall)
							{
								// Разговор завершён.
								if (!myApplication.hasPhoneStatePermission)
								{
									// Если настроена вибрация завершения разговора - запускаем её.
									if (MainActivity.vibrateOnEnd) vibrate(context, MainActivity.endVibratePattern);

									// Сбрасываем переменные.
									phoneNumber = null;
									callBeginDate = null;
								}
							}
							else
							{
								if (!myApplication.hasPhoneStatePermission)
								{
									if (MainActivity.hasSimFilter)
									{
										long callDuration = 0;
										if (callBeginDate != null) callDuration = nowDate.getTime() - callBeginDate.getTime();

										// Классифицируем завершённый вызов по длительности.
										if (callDuration < 3000)
										{
											callDialed = true;
											notifyOutgoingEnded(context, phoneNumber, callBeginDate, nowDate, true);
										}
										else if (callDuration >= 6000) notifyCallFinished(context, phoneNumber, callBeginDate, nowDate, true);
										else
										{
											callCancelled = true;
											notifyOutgoingEnded(context, phoneNumber, callBeginDate, nowDate, true);
										}
									}
									else notifyCallFinished(context, phoneNumber, callBeginDate, nowDate, true);
								}
							}
						}
						break;
				}
				lastCallState = callState;
			}

		}
		else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL))
		{
			// Здесь мы получаем информацию о совершении исходящего вызова.

			// Если приложение находится в ожидании разрешений - не обрабатываем события изменения состояния телефона.
			if (myApplication.needsPermissionPrompt) return;

			phoneNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
			callBeginDate = nowDate;

			callMissed = false;
			callRejected = false;
			callCancelled = false;
			callDialed = false;
		}
		else if (action.equals("ru.lanlaren.acontactnext.CALL_RECEIVER_UPDATE_BLOCKED_NUMBERS")) loadBlockedNumbers(context);
		else if (action.equals("ru.lanlaren.acontactnext.CALL_RECEIVER_EXTERNAL_VIBRATE_EVENT")) vibrate(context, intent.getLongArrayExtra("vibration_pattern"));
	}

	public final boolean endCallViaReflection(Context context)
	{
		try {
			// Finishing call.
			endCallMethod.invoke(telephonyService);
			return true;
		} catch (Exception e) {
			ContactUtils.logMessage('e', false, "PCR", e.toString());
    		if (retryEndCall)
			{
				retryEndCall = false;
    			initTelephonyReflection(context);
				return endCallViaReflection(context);
			}
		}
		return false;
	}

	public final void initTelephonyReflection(Context context)
	{
		try {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Get the Class object of the telephony manager.
			Class c = Class.forName(telephonyManager.getClass().getName());
			// Get the hidden getITelephony method from the class.
			Method m = c.getDeclaredMethod("getITelephony");
			// If the method is private or protected set as accessible.
			m.setAccessible(true);
			telephonyService = m.invoke(telephonyManager);
			// Get the class of the object we have received.
			Class c2 = Class.forName(telephonyService.getClass().getName());
			endCallMethod = c2.getDeclaredMethod("endCall");
			c2.getDeclaredMethod("silenceRinger");

			reflectionReady = true;
		}
		catch (Exception e) {
			ContactUtils.logMessage('e', false, "PCR", e.toString());
			reflectionReady = false;
		}
	}

	public void loadBlockedNumbers(Context context)
	{
		// Load blocked numbers from storage, falling back to an empty list.
		final File blockedFile = new File(ContactUtils.getStorageFilePath(context, "ru.lanlaren.acontactnext_blockednumbers.xml"));

		if (blockedFile.exists())
		{
			final Serializer blockedSerializer = new Persister();
			try {
				CallReceiver.blockedNumbers = blockedSerializer.read(BlockedNumberList.class, blockedFile);
				CallReceiver.blockedNumbers.buildIndex();
			} catch (Exception e) {}
		}

		if (CallReceiver.blockedNumbers == null) CallReceiver.blockedNumbers = new BlockedNumberList();
	}
}
