/*
 * Persists jobs as delayed tasks in the RestrictionStore and replays them when a matching state
 * change arrives. enqueue serializes a job to JSON and saves it with its class name under the
 * store lock. onStateChanged reacts to IMMEDIATE, or to WHEN_INTERACTIVE while the session is
 * interactive. It posts a pass to the session's scheduler that drains the stored tasks,
 * deserializes each one, attaches the session and executes it. A task that fails is saved again,
 * so it waits for the next matching state change.
 */
package com.fenvarex.appdetox.dinnertime.target.core.sync.job;

import com.fenvarex.AppException;
import com.fenvarex.appdetox.dinnertime.target.core.AlertKind;
import com.fenvarex.appdetox.dinnertime.target.core.StateListener;
import com.fenvarex.appdetox.dinnertime.target.core.db.RestrictionStore;
import com.fenvarex.appdetox.dinnertime.target.core.sync.DeviceContext;
import com.fenvarex.shared.objectmodel.LHDelayedTask;
import com.fenvarex.serial.JsonSerializer;

import java.util.Iterator;

public class JobDispatcher implements StateListener, JobQueue {
   static final String TAG = JobDispatcher.class.getName();
   final JsonSerializer serializer = new JsonSerializer();
   final DeviceContext session;

   public JobDispatcher(DeviceContext session) {
      this.session = session;
   }

   @Override
   public final void onStateChanged(int state) {
      // replays the stored jobs on the context's executor
      if (state == AlertKind.IMMEDIATE || state == AlertKind.WHEN_INTERACTIVE && this.session.isInteractive()) {
         this.session.getScheduler().post(new Runnable() {
            @Override
            public final void run() {
               JobDispatcher dispatcher = JobDispatcher.this;
               // Each drained task is tried once in this pass; a job that fails to deserialize or
               // execute is stored again for a later replay and the rest still run.
               Iterator iterator = dispatcher.session.getStore().drainDelayedTasks().iterator();

               // The nested loops are left only through the return once the iterator is exhausted,
               // so each posted runnable makes exactly one pass.
               while (true) {
                  while (true) {
                     while (iterator.hasNext()) {
                        LHDelayedTask task = (LHDelayedTask) iterator.next();

                        try {
                           Job job = (Job) dispatcher.serializer.deserialize(task.json);
                           job.attachContext(dispatcher.session);
                           job.execute();
                        } catch (Throwable e) {
                           RestrictionStore store = dispatcher.session.getStore();
                           // The task is saved again under the same store lock that enqueue holds,
                           // so the two writes are serialized.
                           synchronized (store.lock) {
                              RestrictionStore.saveOrUpdate(store.delayedTasksDao, task);
                           }
                        }
                     }

                     return;
                  }
               }
            }
         });
      }

   }

   @Override
   public final void enqueue(Job job) {
      String json;
      try {
         json = this.serializer.serialize(job);
      } catch (AppException e) {
         // A job that fails to serialize is dropped silently and nothing is stored.
         return;
      }

      LHDelayedTask task = new LHDelayedTask();
      task.className = job.getClass().getName();
      task.json = json;
      RestrictionStore store = this.session.getStore();
      synchronized (store.lock) {
         // Storage errors are swallowed, so the caller cannot tell whether the job was saved.
         try {
            RestrictionStore.saveOrUpdate(store.delayedTasksDao, task);
         } catch (Throwable e) {
         }
      }

   }
}
