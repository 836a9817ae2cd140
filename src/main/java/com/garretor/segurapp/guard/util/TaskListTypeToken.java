/*
 * Runtime type token for ArrayList<TaskDTO>, used when Gson parses task lists.
 */
package com.garretor.segurapp.guard.util;

import com.google.gson.reflect.TypeToken;
import com.lansavik.dashboard.dto.task.TaskDTO;

import java.util.ArrayList;

class TaskListTypeToken extends TypeToken<ArrayList<TaskDTO>> {
}
