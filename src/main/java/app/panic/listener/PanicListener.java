/*
 * Callback interface that receives a list of panic records.
 */
package app.panic.listener;

import com.garretor.commons.dto.panic.PanicDto;

import java.util.List;

public interface PanicListener {

    void onPanicsReceived(List<PanicDto> panics);
}
