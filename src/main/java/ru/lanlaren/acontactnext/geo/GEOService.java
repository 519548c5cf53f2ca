/*
 * Looks up a region and operator description for a phone number and broadcasts the answer to the
 * package that asked for it. The request intent supplies the number, the reply package and two
 * pass-through values. When the local-services setting is on, numbers of three to five digits that
 * start with 1 are matched against a fixed table of Russian service codes. Any other number is
 * parsed with libphonenumber against the device's country, and its offline geocoder and carrier
 * mapper fill in region and operator. The two counter fields are updated by onStartCommand and
 * onHandleIntent and are sent with each reply.
 */
package ru.lanlaren.acontactnext.geo;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import util.TextJoiner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;


import java.util.EnumSet;
import java.util.Locale;

import ru.lanlaren.acontactnextdonateedition.R;

import app.files.PhoneNumbers;
import app.files.PreferenceHelper;

/**
 * As an IntentService, queued intents are handed to onHandleIntent one at a time on a worker
 * thread, and the service stops itself once the queue is empty.
 */
public class GEOService extends IntentService {

    public GEOService() {
        // The name given to the superclass is used for the worker thread.
        super("GEOService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Counts deliveries to onStartCommand for the life of this instance. It starts again at zero
     * whenever the service is recreated.
     */
    public int startCount = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Incremented before delegating, so the count includes the intent that super is about to
        // queue.
        startCount++;
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Counts intents taken up by onHandleIntent on the worker thread. Both counters are copied
     * into every reply.
     */
    public int handledCount = 0;

    @Override
    public void onHandleIntent(Intent workIntent) {

        // Counted before any checks, so null intents and intents with no reply package also raise
        // this number.
        handledCount++;

        String phone = null;
        String formattedPhone = null;

        // A null intent leaves phone null, which also keeps the format call below from running.
        if(workIntent != null) phone = workIntent.getStringExtra("number");
        // Formatting is skipped for an empty or null number, and formattedPhone then takes the
        // same empty or null value.
        if(!TextUtils.isEmpty(phone)) formattedPhone = PhoneNumbers.format(this, phone);
        else formattedPhone = phone;

        // This check comes after formatting, but with a null intent phone is null, so nothing was
        // formatted before the return.
        if(workIntent == null) return;

        String packageName = workIntent.getStringExtra("package");

        // Without a reply package no broadcast is built, so the request is dropped silently.
        if(TextUtils.isEmpty(packageName)) return; //будем возвращать только пакету

        // callId and tag are not read here; they are returned unchanged in the reply.
        final String callId = workIntent.getStringExtra("callid");
        final String tag = workIntent.getStringExtra("tag");

        // These defaults are what gets broadcast when the number is empty or cannot be resolved:
        // empty strings, and false for both flags.
        String operator = "";
        String regionDescription = "";
        boolean mobileNumber = false;
        boolean data_valid = false;

        // An empty number skips every lookup, but a reply is still sent with data_valid false.
        if(!TextUtils.isEmpty(phone)) {
            //Номер не пустой
            //Проверим местные услуги для кода 1
            String local_services_description = "";
            if(!TextUtils.isEmpty(formattedPhone)) {
                //Сделаем валидный номер (форматированный)
                String validated_phone = PhoneNumbers.normalize(formattedPhone);
                // The short-number table is used only when the setting is enabled and normalizing
                // the formatted number leaves something.
                if(!TextUtils.isEmpty(validated_phone) && PhoneNumbers.useLocalServiceNumbers(this)) {
                    //Проверим короткий номер (3-5 цифр, начинается с 1)
                    if(validated_phone!=null && validated_phone.length()>=3 && validated_phone.length() <= 5 && validated_phone.charAt(0) == '1') {
                        //Проверим что каждая цифра - цифра
                        boolean digit_only = true;
                        // Rejects any non-digit, so a value such as "1*2" is never looked up in
                        // the table.
                        for (int i = 0; i < validated_phone.length(); i++) {
                            char c = validated_phone.charAt(i);
                            if (c < '0' || c > '9') {
                                digit_only = false;
                                break;
                            }
                        }
                        if(digit_only) {
                            //Проверим короткий ли номер. 3 цифры.
                            String code = validated_phone;
                            // For four- or five-digit numbers only the first three digits select
                            // the case, and the full length is then checked per case. For example,
                            // "1311" selects code "131", passes its four-digit check and gets the
                            // weather-service description.
                            if(validated_phone.length()!=3) {
                                //Иначе возьмём первые три цифры
                                code = validated_phone.substring(0, 3);
                            }
                            //Проверим код
                            switch (code) {
                                // Code 100 matches only the bare three digits, so "1001" gets no
                                // description and goes on to the libphonenumber path.
                                case "100":
                                    if(validated_phone.length()!=3) break;
                                    local_services_description = "Служба точного времени";
                                    break;

                                // Cases with no length check accept any length from three to five,
                                // so "1125" is also described as code 112.
                                case "101":
                                    local_services_description = "Служба пожарной охраны и служба реагирования в чрезвычайных ситуациях";
                                    break;

                                case "102":
                                    local_services_description = "Полиция";
                                    break;

                                case "103":
                                    local_services_description = "Служба скорой медицинской помощи";
                                    break;

                                case "104":
                                    local_services_description = "Аварийная служба газовой сети";
                                    break;

                                case "110":
                                    local_services_description = "Информационно-справочная служба администрации субъекта Российской Федерации";
                                    break;

                                case "111":
                                    // Code 111 needs at least four digits, so a bare "111" stays
                                    // undescribed.
                                    if(validated_phone.length()<4) break;
                                    local_services_description = "Информационно-справочная служба, служба социального назначения субъекта Российской Федерации";
                                    break;

                                case "112":
                                    local_services_description = "Единый номер вызова экстренных оперативных служб";
                                    break;

                                case "113":
                                    local_services_description = "Информационно-справочная служба администрации муниципального образования";
                                    break;

                                case "114":
                                    if(validated_phone.length()<4) break;
                                    local_services_description = "Информационно-справочная служба, служба социального назначения муниципального образования";
                                    break;

                                case "115":
                                    local_services_description = "Единая служба поддержки граждан для консультаций при получении государственных и муниципальных услуг в электронном виде";
                                    break;

                                case "116":
                                    // Codes 116 and 118 match only five-digit numbers.
                                    if(validated_phone.length()!=5) break;
                                    local_services_description = "Блокировка электронных платежных карт";
                                    break;

                                case "117":
                                    // Code 117 matches only three or four digits.
                                    if(validated_phone.length()>4) break;
                                    local_services_description = "Информационно-справочные службы Минобороны России";
                                    break;

                                case "118":
                                    if(validated_phone.length()!=5) break;
                                    local_services_description = "Номер доступа к информационно-справочным системам оператора местной телефонной связи";
                                    break;

                                case "120":
                                    local_services_description = "Служба помощи наркоманам";
                                    break;

                                // 121 falls through to share the description of 123.
                                case "121":
                                case "123":
                                    local_services_description = "Ребенок в опасности";
                                    break;

                                case "122":
                                    local_services_description = "Единая служба оперативной помощи гражданам";
                                    break;

                                case "124":
                                    local_services_description = "Телефон доверия для детей, подростков и их родителей";
                                    break;

                                case "125":
                                    local_services_description = "Бюро ремонта телефонов и таксофонов";
                                    break;

                                case "126":
                                    local_services_description = "Служба приема телеграмм по телефону";
                                    break;

                                case "127":
                                    local_services_description = "Служба ГИБДД";
                                    break;

                                case "128":
                                    local_services_description = "Телефон доверия";
                                    break;

                                case "129":
                                    local_services_description = "Служба психологической помощи";
                                    break;

                                case "130":
                                    // Codes 130 to 137 match only when the number has exactly four
                                    // digits.
                                    if(validated_phone.length()!=4) break;
                                    local_services_description = "Справочно-информационная служба о лекарственных препаратах и медицинских услугах";
                                    break;

                                case "131":
                                    if(validated_phone.length()!=4) break;
                                    local_services_description = "Служба погоды";
                                    break;

                                case "132":
                                    if(validated_phone.length()!=4) break;
                                    local_services_description = "СПАС - дорожно-аварийная служба";
                                    break;

                                case "133":
                                    if(validated_phone.length()!=4) break;
                                    local_services_description = "Служба такси";
                                    break;

                                case "134":
                                    if(validated_phone.length()!=4) break;
                                    local_services_description = "Аварийная служба водоканала";
                                    break;

                                case "135":
                                    if(validated_phone.length()!=4) break;
                                    local_services_description = "Аварийная служба электросети";
                                    break;

                                case "136":
                                    if(validated_phone.length()!=4) break;
                                    local_services_description = "Аварийная служба теплосети";
                                    break;

                                case "137":
                                    if(validated_phone.length()!=4) break;
                                    local_services_description = "Заказ гостиницы";
                                    break;

                                case "140":
                                    // Codes 140 to 146 need four or five digits, so the bare
                                    // three-digit code is left undescribed.
                                    if(validated_phone.length()<4) break;
                                    local_services_description = "Справочная служба и заказ авиабилетов";
                                    break;

                                case "141":
                                    if(validated_phone.length()<4) break;
                                    local_services_description = "Справочная служба и заказ железнодорожных билетов";
                                    break;

                                case "142":
                                    if(validated_phone.length()<4) break;
                                    local_services_description = "Справочная служба и заказ билетов на междугородные автобусы";
                                    break;

                                case "143":
                                    if(validated_phone.length()<4) break;
                                    local_services_description = "Справочная служба и заказ билетов на водный транспорт";
                                    break;

                                case "144":
                                    if(validated_phone.length()<4) break;
                                    local_services_description = "Справки о зрелищных мероприятиях";
                                    break;

                                case "145":
                                    if(validated_phone.length()<4) break;
                                    local_services_description = "Спортивные новости";
                                    break;

                                case "146":
                                    if(validated_phone.length()<4) break;
                                    local_services_description = "Доступ к сетям персонального радиовызова";
                                    break;

                            }
                        }
                    }
                }
            }
            // A table match puts the service name in operator and the local-number label in
            // region, and the number is not passed to libphonenumber.
            if(!TextUtils.isEmpty(local_services_description)) {
                operator = local_services_description;
                regionDescription = getString(R.string.local_number);
                data_valid = true;
            }
            else
            {
                //Иначе определим регион и оператора по номеру
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                PhoneNumberOfflineGeocoder phoneNumberOfflineGeocoder = PhoneNumberOfflineGeocoder.getInstance();
                Locale locale = getResources().getConfiguration().locale;
                // The country is worked out from PhoneNumbers and the current resource locale. Its
                // calling code is later compared with the number's code to decide whether the
                // country name should be added.
                String country_code = PhoneNumbers.getCountryIso(this, locale);
                int country_call_code = phoneNumberUtil.getCountryCodeForRegion(country_code);
                Phonenumber.PhoneNumber parsedNumber = null;
                try
                {
                    // A leading plus means the number already carries its own country code, so no
                    // default region is passed. Otherwise the digits are read as a national number
                    // of the device's country.
                    if (formattedPhone.charAt(0) == '+')
                        parsedNumber = phoneNumberUtil.parse(formattedPhone, "");
                    else
                        parsedNumber = phoneNumberUtil.parse(formattedPhone, country_code);
                }
                catch (NumberParseException numberParseException) { }
                // A parse failure is swallowed and leaves parsedNumber null, so the number counts
                // as unresolved. Only numbers that libphonenumber accepts as valid are marked
                // data_valid, even when both descriptions end up empty.
                if (parsedNumber != null && phoneNumberUtil.isValidNumber(parsedNumber)) {
                    data_valid = true;
                    String description = phoneNumberOfflineGeocoder.getDescriptionForValidNumber(parsedNumber, locale);
                    String carrierDescription = "";
                    // The country name is built from the region code of the number itself and
                    // shown in the user's locale.
                    String countryDescription = new Locale("", phoneNumberUtil.getRegionCodeForNumber(parsedNumber)).getDisplayCountry(locale);
                    if (!TextUtils.isEmpty(description)) {
                        //если описание не пустое, то добавим к нему страну, если это другая страна
                        if (!TextUtils.isEmpty(countryDescription) && country_call_code != parsedNumber.getCountryCode() && !description.contains(countryDescription)) {
                            description = TextJoiner.join(description, ", ", countryDescription);
                        }
                    } else {
                        //если описание типа местоположения оказалось пустым, возьмём хотя бы страну
                        if (!TextUtils.isEmpty(countryDescription)) {
                            // When the geocoder returns nothing, the country name alone is used as
                            // the region.
                            description = countryDescription;
                        } else {
                            description = "";
                        }
                    }
                    //теперь добавим описание оператора
                    boolean show_carrier = PreferenceHelper.getBoolean(this, "show_geo_descriptions_carrier", true);
                    PhoneNumberToCarrierMapper carrierMapper = null;
                    if (show_carrier) {
                        carrierMapper = PhoneNumberToCarrierMapper.getInstance();
                        //Проверим оператора
                        if(carrierMapper!=null) {
                            carrierDescription = carrierMapper.getNameForNumber(parsedNumber, locale);
                            // Fixed-line-or-mobile and pager numbers are reported as mobile
                            // together with plain mobile numbers.
                            mobileNumber = EnumSet.of(PhoneNumberUtil.PhoneNumberType.MOBILE, PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE, PhoneNumberUtil.PhoneNumberType.PAGER).contains(phoneNumberUtil.getNumberType(parsedNumber));
                        }
                    }
                    regionDescription = description;
                    operator = carrierDescription;
                }
            }
        }

        //Теперь отправим результат пакету
        try {
            // setPackage limits delivery of this broadcast to the package named in the request.
            Intent intent = new Intent("ru.lanlaren.geoservice");
            intent.setPackage(packageName);
            intent.putExtra("number", phone);
            intent.putExtra("callid", callId);
            intent.putExtra("tag", tag);
            // The protocol version string tells the receiver which set of extras to expect.
            intent.putExtra("protocol_version", "3");

            intent.putExtra("operator", operator);
            intent.putExtra("region", regionDescription);
            intent.putExtra("ismobile", mobileNumber);
            intent.putExtra("data_valid", data_valid);
            // The receiver gets both counters, so it can compare how many intents were delivered
            // with how many have been processed so far.
            intent.putExtra("intent_count", startCount);
            intent.putExtra("intent_processed", handledCount);
            // Any exception while building or sending the reply is ignored, so a failed delivery
            // goes unreported.
            sendBroadcast(intent);
        } catch (Exception ignored) {}
    }

}
