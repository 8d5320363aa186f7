/*
 * Callable base that carries the argument array BackgroundTask.setParams fills before the task
 * runs.
 */
package cn.com.prinofen.connect.api;

import java.util.concurrent.Callable;

abstract class ParamCallable implements Callable {
    Object[] params;
}
