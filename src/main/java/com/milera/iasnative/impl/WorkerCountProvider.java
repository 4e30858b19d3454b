/*
 * Supplies a worker count computed once, when the class loads, from CpuCoreCounter. 4 cores give
 * 3, 8 give 6 and 2 give 2; any other count gives one less, so a single core gives 0.
 */
package com.milera.iasnative.impl;

import android.content.Context;

import com.milera.iasnative.counting.CoreCounter;
import com.milera.iasnative.util.CpuCoreCounter;

public class WorkerCountProvider implements CoreCounter {
    public static int workerCount=computeWorkerCount();
    private Context context;

    public WorkerCountProvider(Context context) {
        this.context = context;
    }

    // Derives the worker count from the number of CPU cores.
    private static int computeWorkerCount() {
        int coreCount=new CpuCoreCounter().getCoreCount();
        if(coreCount==4){
            return 3;
        }else if(coreCount==8){
            return 6;
        }else if(coreCount==2){
            return 2;
        }else {
            return coreCount-1;
        }
    }

    @Override
    public int count() {
        return workerCount;
    }

}
