/*
 * Fetches configuration entries from the server through ConfigurationClient and copies each id and
 * value into the map AppData returns as its cache, then asks AppData to persist them. Returns true
 * on success; on a failed ServiceResult it logs the error, leaves the cache untouched and returns
 * false.
 */
package app.time;

import android.content.Context;
import android.util.Log;

import app.data.AppData;
import app.net.ConfigurationClient;

import com.garretor.commons.dto.ConfigurationDto;
import com.garretor.commons.dto.ConfigurationListResultDto;

import java.util.List;
import java.util.Map;

public class ConfigurationUtils {

    public static Boolean loadConfigurations(AppData appData, Context context) {
        ConfigurationClient configurationClient = new ConfigurationClient(appData, context);

        ServiceResult result = configurationClient.fetchConfiguration();
        if (result.isSuccess()){
            ConfigurationListResultDto configurationListResultDto = (ConfigurationListResultDto) result.getData();
            List<ConfigurationDto> configurationDtoList  = configurationListResultDto.getConfigurationDtoList();

            Map<Long, String> onlineConfigCache = appData.getCache();
            // Map.put overwrites, so a repeated configuration id keeps the value listed last.
            for (ConfigurationDto configurationDto : configurationDtoList) {
                onlineConfigCache.put(configurationDto.getConfigurationId(), configurationDto.getValue());
            }
            appData.persistEntries();
        }
        else {
            Log.e("ConfigurationUtils", "Error trying to get configurations: " + result.getError());
            return false;
        }
        return true;
    }

}
