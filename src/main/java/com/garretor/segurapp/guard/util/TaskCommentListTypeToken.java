/*
 * Gives Gson the full List<TaskCommentDTO> type at runtime.
 */
package com.garretor.segurapp.guard.util;

import com.google.gson.reflect.TypeToken;
import com.lansavik.dashboard.dto.task.TaskCommentDTO;

import java.util.List;

/**
 * Subclassing captures the generic argument that erasure would otherwise drop.
 */
class TaskCommentListTypeToken extends TypeToken<List<TaskCommentDTO>> {
}
