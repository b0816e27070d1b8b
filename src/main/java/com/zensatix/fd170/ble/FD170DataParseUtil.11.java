package com.zensatix.fd170.ble;

import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.business.entity.AccessCardInfo;
import com.zensatix.fd170.service.LocationListenerService;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.phoneutil.caller.CallHelper;
import com.zensatix.phoneutil.music.MediaUtil;
import com.zensatix.phoneutil.music.MusicContrl;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.SdkUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses frames received from the device by sub-command in bytes[1]. Results go out as
 * BlePropertyObservable events tagged with the sender address, and some commands are acknowledged
 * back through FD170DataSendUtil.
 */
public class FD170DataParseUtil {

    private static String TAG = "FD170DateParseUtil";

    /**
     * Reads bytes[1] before any length check, so callers must pass at least two bytes.
     */
    protected void parseMusicData(byte[] bytes, String address) {
        if (bytes[1] == 1) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte code = bytes[6];
            }
        } else if (bytes[1] == 2) {
            MediaMetadata mediaMetadata = MediaUtil.getInstance()
                    .getMediaMetadata();
            if (mediaMetadata != null) {
                String artString = mediaMetadata
                        .getString(MediaMetadata.METADATA_KEY_ARTIST);
                String albumstring = mediaMetadata
                        .getString(MediaMetadata.METADATA_KEY_ALBUM);
                String titleString = mediaMetadata
                        .getString(MediaMetadata.METADATA_KEY_TITLE);
                Long duration = mediaMetadata
                        .getLong(MediaMetadata.METADATA_KEY_DURATION);
                // Volume is synced before the track info in both metadata branches.
                FD170DataSendUtil.getInstance().syncMusicVolume(
                        MusicContrl.getInstance().getMaxVolume(),
                        MusicContrl.getInstance().getCurrentVolume());
                int state = 2;
                PlaybackState playbackState = MediaUtil.getInstance()
                        .getPlaybackState();
                if (playbackState != null) {
                    state = playbackState.getState();
                    Long playbackPosition = playbackState.getPosition();
                    // 2 and 3 are PlaybackState paused and playing; -1 is the unknown position. A
                    // known state wins, and the return skips the audio-activity fallback below.
                    if (playbackPosition != -1 && (state == 2
                            || state == 3)) {
                        FD170DataSendUtil.getInstance().setMusicInfo(
                                artString, titleString, state);
                        return;
                    }
                }
                // When no usable session state is known, active audio output decides between
                // playing (3) and paused (2).
                if (MusicContrl.getInstance().isMusicActive()) {
                    state = 3;
                } else {
                    state = 2;
                }
                FD170DataSendUtil.getInstance()
                        .setMusicInfo(artString, titleString, state);
            } else {
                FD170DataSendUtil.getInstance().syncMusicVolume(
                        MusicContrl.getInstance().getMaxVolume(),
                        MusicContrl.getInstance().getCurrentVolume());
                // With no metadata, stopped (1) is reported with no artist or title. Volume is
                // still synced first, as in the branch above.
                FD170DataSendUtil.getInstance()
                        .setMusicInfo(null, null, 1);
            }

        } else if (bytes[1] == 3) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        } else if (bytes[1] == 4) {
            byte[] bleMac = {bytes[3], bytes[4], bytes[5]};
            String mac = SdkUtils.byteArrayToHexString(bleMac);
            String action = "4.14.4 = " + mac;
            // The device MAC event fires before the switch check, so it is sent even when music
            // control is off.
            BlePropertyObservable.getInstance().fireEvent(
                    FD170BleEvent.BLE_INFO, address, action);
            boolean isNotification = SharedPreferencesSet
                    .getSharedBooleanData(AppConfig.mContext,
                            "music_control_switch", false);
            // While the music control switch is off, no command runs and no response is sent.
            if (!isNotification) {
                return;
            }
            String data = "";
            if (bytes.length >= 6) {

                int code = bytes[5] & 0xFF;
                if (code == 0x01) {
                    data = "音乐播放";
                    MusicContrl.getInstance().play();
                } else if (code == 0x02) {
                    data = "音乐暂停";
                    MusicContrl.getInstance().pause();
                } else if (code == 0x03) {
                    data = "音乐切歌上一首";
                    MusicContrl.getInstance().previous();
                } else if (code == 0x04) {
                    data = "音乐切歌下一首";
                    MusicContrl.getInstance().next();
                } else if (code == 0x05) {
                    data = "音量增加";
                    MusicContrl.getInstance().volumeAdd();
                } else if (code == 0x06) {
                    data = "音量减少";
                    MusicContrl.getInstance().volumeLow();
                } else if (code == 100) {
                    data = "设备终止音乐上报";
                }
                LoggerUtil.i(TAG, "收到音乐控制 = " + data, "notify/music.txt",
                        false);
                BlePropertyObservable.getInstance().fireEvent(
                        FD170BleEvent.BLE_INFO, address, data);
            }
            // Acknowledged even when the frame is too short to hold a command byte.
            FD170DataSendUtil.getInstance().setResponseData(0x14, 4, 0);
        } else if (bytes[1] == 5) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        } else if (bytes[1] == 6) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        }
    }

    protected void parseCallData(byte[] bytes, String address) {
        if (bytes[1] == 1) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        } else if (bytes[1] == 2) {
            int code = 0;
            String action = "";
            if (bytes.length >= 6) {
                code = bytes[5] & 0xFF;
                if (code == 1) {
                    CallHelper.getsInstance().rejectCall();
                    action = "拒接";
                } else if (code == 2) {
                    CallHelper.getsInstance()
                            .toggleRingerCibrate(AppConfig.mContext);
                    action = "静音";
                }
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_INFO,
                        address, action);
            }
            // Acknowledged whether or not a command byte was present.
            FD170DataSendUtil.getInstance().setResponseData(0x15, 2, 0);
        } else if (bytes[1] == 3) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        }
    }

    protected void parseWeatherData(byte[] bytes, String address) {
        if (bytes[1] == 1) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        } else if (bytes[1] == 2) {
            // Only an 8-byte frame with bytes[4] equal to 1 asks for weather.
            if (bytes.length == 8 && (bytes[4] & 255) == 1) {
                BlePropertyObservable
                        .getInstance()
                        .fireEvent(
                                FD170BleEvent.BLE_DEVICE_GET_WEATHER, address);
            }
        } else if (bytes[1] == 3) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        }
    }

    protected void parseMsgData(byte[] bytes, String address) {
        if (bytes[1] == 1) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        } else if (bytes[1] == 3) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        }
    }

    protected void parseEphemeris(byte[] bytes, String address) {
        if (bytes == null || bytes.length <= 0) {
            return;
        }
        int offset = 0;
        if ((bytes[1] & 255) == 0x01) {
            if (bytes.length < 4) {
                return;
            }
            int tl = getLength(bytes[2], bytes[3]);
            // The payload starts at index 4 when the total length is 128 or more, otherwise at 3;
            // the same rule picks each entry's ioffset.
            if (tl >= 128) {
                offset = 4;
            } else {
                offset = 3;
            }
            List<Integer> valueIds = new ArrayList<>();
            // Walk the TLV entries of the payload
            while (tl > 0) {
                if (offset + 1 >= bytes.length) {
                    return;
                }
                int vl = getLength(bytes[offset], bytes[offset + 1]);
                int ioffset = 1;
                if (vl >= 128) {
                    ioffset = 2;
                } else {
                    ioffset = 1;
                }
                // Each entry's length vl counts its own length byte(s) and tag, so the tag sits at
                // value[ioffset] and data starts at ioffset + 1. Returning when vl <= ioffset
                // keeps vl at 2 or more, so tl always shrinks and the loop ends; the bound check
                // keeps the copy inside the frame.
                if (vl <= ioffset || offset + vl > bytes.length) {
                    return;
                }
                byte[] value = new byte[vl];
                System.arraycopy(bytes, offset, value, 0, vl);
                int tag = value[ioffset] & 255;
                if (tag == 0x01) {
                    if (vl == 3) {
                        // Tag 0x01 ids go to the front of the list, tag 0x03 ids to the end.
                        valueIds.add(0, value[ioffset + 1] & 255);
                    }
                } else if (tag == 0xfe) {

                } else if (tag == 2) {

                } else if (tag == 0x03) {
                    if (vl == 3) {
                        valueIds.add(value[ioffset + 1] & 255);
                    }
                }
                tl -= vl;
                offset += vl;
            }
        } else if ((bytes[1] & 255) == 0x02) {
        } else if ((bytes[1] & 255) == 0x03) {
            if(bytes.length==8 && bytes[4]==0x01) {
                int status = bytes[5] & 0xff;
                Intent locationServiceIntent = new Intent(AppConfig.mContext, LocationListenerService.class);
                if(status==0x01) {//开启GPS定位
                    // The tracking service starts only while GPS is on, and the device is told 1.
                    // Otherwise it is told 3 and nothing starts.
                    if (BaseUtils.checkGPSIsOpen(AppConfig.mContext)) {
                        FD170DataSendUtil.getInstance().GPSNotAvailable(1);
                        locationServiceIntent.putExtra("gps_code",status);
                        // From API 26, a background app must use startForegroundService, and the
                        // service then has to call startForeground quickly or the system stops it.
                        if (android.os.Build.VERSION.SDK_INT >= 26) {
                            AppConfig.mContext.startForegroundService(locationServiceIntent);
                        } else {
                            AppConfig.mContext.startService(locationServiceIntent);
                        }
                    }else{
                        FD170DataSendUtil.getInstance().GPSNotAvailable(3);
                    }
                }else if(status==0x00) {//关闭GPS定位
                    // The event fires before the service stops. The intent names the same
                    // component that was started, so stopService matches it.
                    BlePropertyObservable.getInstance().fireEvent(
                            FD170BleEvent.SEND_MAP_INFO, address, status);
                    AppConfig.mContext.stopService(locationServiceIntent);
                }
            }else if(bytes.length==9 && (bytes[5] & 255) == 255){
                byte mode = bytes[6];
            }
        }
    }

    protected void parseNfcData(byte[] bytes, String address) {
        if (bytes == null || bytes.length <= 0) {
            return;
        }
        if (bytes[1] == 1) {
            if (bytes.length == 9 && (bytes[4] & 255) == 1) {
                // Big-endian 16-bit type: bytes 0x01, 0x02 give 258.
                int type = ((bytes[5] & 0xff) << 8) + (bytes[6] & 0xff);
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.NFC_FRAME, address,
                        type);
            }
        } else if (bytes[1] == 2) {
            if (bytes.length < 4) {
                return;
            }
            int tl = getLength(bytes[2], bytes[3]);
            int offset = 0;
            if (tl >= 128) {
                offset = 4;
            } else {
                offset = 3;
            }
            int type = -1;
            String data = "";
            while (tl > 0) {
                if (offset + 1 >= bytes.length) {
                    return;
                }
                int vl = getLength(bytes[offset], bytes[offset + 1]);
                int ioffset = 1;
                if (vl >= 128) {
                    ioffset = 2;
                } else {
                    ioffset = 1;
                }
                // An early return here skips the NFC_FRAME event, so a bad frame fires nothing
                // rather than the -1 / "" defaults.
                if (vl <= ioffset || offset + vl > bytes.length) {
                    return;
                }
                byte[] value = new byte[vl];
                System.arraycopy(bytes, offset, value, 0, vl);
                int tag = value[ioffset] & 255;
                if (tag == 0x01) {
                    if (4 == vl) {
                        type = ToolUtils.byteToInt(value[ioffset + 1],
                                value[ioffset + 2]);
                    }
                } else if (tag == 0x02) {
                    // Decodes from after the tag to the end of the entry: vl - ioffset - 1 bytes,
                    // e.g. vl 6 with ioffset 1 gives 4 bytes.
                    data = new String(value, ioffset + 1, vl - ioffset - 1,
                            StandardCharsets.UTF_8);
                }
                tl -= vl;
                offset += vl;

            }
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.NFC_FRAME, address,
                    type, data);
        } else if (bytes[1] == 3) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        } else if (bytes[1] == 4) {
            // A fixed 15-byte frame: bytes[4] marks a 4-byte time in bytes 5 to 8, and bytes[10]
            // marks a 2-byte count in bytes 11 and 12. Any other marker reports 0.
            if (bytes.length == 15) {
                int _nfc_creat_time_type = bytes[4] & 255;
                long nfc_creat_time = _nfc_creat_time_type == 1 ? ToolUtils
                        .byteToLong(bytes[5], bytes[6], bytes[7], bytes[8]) : 0;
                int _limit_count_type = bytes[10] & 255;
                int limit_count = _limit_count_type == 2 ? ToolUtils.byteToInt(
                        bytes[11], bytes[12]) : 0;
                BlePropertyObservable.getInstance().fireEvent(
                        FD170BleEvent.REQUEST_NFC_INFO, address, nfc_creat_time,
                        limit_count);
            }
        } else if (bytes[1] == 5) {
        } else if (bytes[1] == 6) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        } else if (bytes[1] == 7) {
            LoggerUtil.i(TAG,
                    "4.19.7 = " + SdkUtils.byteArrayToHexString(bytes),
                    "nfc/nfc_ui.txt", false);
            if (bytes.length < 4) {
                return;
            }
            int tl = getLength(bytes[2], bytes[3]);
            int offset = 0;
            if (tl >= 128) {
                offset = 4;
            } else {
                offset = 3;
            }
            int type = -1;
            while (tl > 0) {
                if (offset + 1 >= bytes.length) {
                    return;
                }
                int vl = getLength(bytes[offset], bytes[offset + 1]);
                int ioffset = 1;
                if (vl >= 128) {
                    ioffset = 2;
                } else {
                    ioffset = 1;
                }
                if (vl <= ioffset || offset + vl > bytes.length) {
                    return;
                }
                byte[] value = new byte[vl];
                System.arraycopy(bytes, offset, value, 0, vl);
                int tag = value[ioffset] & 255;
                // Types 1 to 3 fire a single-argument event and stop parsing, so later entries in
                // the frame are ignored.
                if (tag == 0x01) {
                    if (vl == 3) {
                        type = value[ioffset + 1] & 255;
                        if (type == 3 || type == 2 || type == 1) {
                            BlePropertyObservable.getInstance().fireEvent(
                                    FD170BleEvent.ACCESS_COPY_INFO, address,
                                    type);
                            return;
                        }
                    }
                }
                // Uses the type from an earlier 0x01 entry, or -1 if none came first. The copy
                // value is the second data byte (vl 4 means two data bytes), and the event fires
                // once for each such entry.
                if (tag == 0x02) {
                    if (4 == vl) {
                        int copy = value[ioffset + 2] & 255;
                        BlePropertyObservable.getInstance().fireEvent(
                                FD170BleEvent.ACCESS_COPY_INFO, address,
                                type, copy);
                    }
                }
                tl -= vl;
                offset += vl;
            }
        } else if (bytes[1] == 8) {

        } else if (bytes[1] == 9) {
            if (bytes.length < 4) {
                return;
            }
            int tl = getLength(bytes[2], bytes[3]);
            int offset = 0;
            if (tl >= 128) {
                offset = 4;
            } else {
                offset = 3;
            }
            List<AccessCardInfo> cardInfoList = new ArrayList<>();
            AccessCardInfo cardInfo = new AccessCardInfo();
            while (tl > 0) {
                if (offset + 1 >= bytes.length) {
                    return;
                }
                int vl = getLength(bytes[offset], bytes[offset + 1]);
                int ioffset = 1;
                if (vl >= 128) {
                    ioffset = 2;
                } else {
                    ioffset = 1;
                }
                // A truncated or malformed entry returns before the list event, so a partial card
                // list is never reported.
                if (vl <= ioffset || offset + vl > bytes.length) {
                    return;
                }
                byte[] value = new byte[vl];
                System.arraycopy(bytes, offset, value, 0, vl);
                int tag = value[ioffset] & 255;
                if (tag == 0x02) {
                    if (vl == 3) {
                        int carId = value[ioffset + 1] & 255;
                        cardInfo.setCarId(carId);
                    }
                }else if(tag==0x03){
                    // The UID takes every data byte of the entry, e.g. vl 6 with ioffset 1 gives 4
                    // bytes. A zero-length UID yields a non-null string, so that card is still
                    // listed.
                    byte[] carUidByte = new byte[vl - ioffset - 1];
                    System.arraycopy(value, ioffset + 1, carUidByte, 0, carUidByte.length);
                    String carUid = ToolUtils.byteArrayToHexString(carUidByte);
                    cardInfo.setCarUid(carUid);
                }else if(tag==0x04){
                    if(vl == 3){
                        int carType = value[ioffset + 1] & 255;
                        cardInfo.setCarType(carType);
                    }
                }else if(tag==0x05){
                    byte[] carNameByte = new byte[vl - ioffset - 1];
                    System.arraycopy(value, ioffset + 1, carNameByte, 0, carNameByte.length);
                    try {
                        // This uses the platform default charset, unlike tag 0x02 of sub-command
                        // 2, which decodes as UTF-8.
                        String carName = new String(carNameByte);
                        cardInfo.setCarName(carName);
                    }catch (Exception e){
                        // name is left unset
                    }
                }else if(tag==0x06){
                    if(vl == 3){
                        boolean isDefault = (value[ioffset + 1] & 255)==0x01;
                        cardInfo.setCarDefault(isDefault);
                    }
                }else if(tag==0x07){
                    if(vl == 3){
                        int protocol = value[ioffset + 1] & 255;
                        cardInfo.setCarProtocol(protocol);
                    }
                }else if(tag==0x08){
                    if(vl == 3){
                        int ask = value[ioffset + 1] & 255;
                        cardInfo.setCarAsk(ask);
                    }
                }else if(tag==0x09){
                    if(vl == 4){
                        int carAtqa = ToolUtils.byteToInt(value[ioffset + 1],value[ioffset + 2]);
                        cardInfo.setCarAtqa(carAtqa);
                    }
                }else if(tag==0x10){
                    if(vl == 6){
                        long carAtqa = ToolUtils.byteToLong(value[ioffset + 1],value[ioffset + 2],value[ioffset + 3],value[ioffset + 4]);
                        cardInfo.setCreatTime(carAtqa);
                    }
                }else if(tag==0xfe){
                    // end of one card's entries
                    if(cardInfo.getCarUid()!=null){
                        cardInfoList.add(cardInfo);
                        cardInfo = new AccessCardInfo();
                    }
                }
                tl -= vl;
                offset += vl;
            }
            // The last card needs no closing 0xfe entry; if no card has a UID, an empty list is
            // still fired.
            if(cardInfo.getCarUid()!=null){
                cardInfoList.add(cardInfo);
            }
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.GET_ACCESS_CARD_LIST,address,cardInfoList);
        } else if (bytes[1] == (byte) 0x20) {
            byte[] bleMac = {bytes[3], bytes[4], bytes[5]};
            String mac = SdkUtils.byteArrayToHexString(bleMac);
        }
    }

}
