/*
 * Holds pending commands in a linked list kept in ascending priority-ordinal order and hands them
 * out from the head. Commands with equal ordinals stay first-in, first-out. putCmd, removeAllCmd
 * and getCmd each lock the pool object, so the transport thread can add commands while the worker
 * thread removes them.
 */
package com.obbetia.framework.skysdk.ipc;

import com.obbetia.framework.skysdk.schema.Priority;
import com.obbetia.framework.skysdk.schema.SkyCmdHeader;

import java.util.Iterator;
import java.util.LinkedList;

public class SkyCmdPool{

    /**
     * Kept sorted by priority ordinal, lowest first; the head is served next.
     */
    private LinkedList<SkyCmd> commands;

    public SkyCmdPool(){
        commands = new LinkedList<>();
    }

    /**
     * Walks from the head and inserts before the first entry with a larger ordinal. For example,
     * with ordinals [0,1,1,2], a new ordinal-1 command lands at index 3, behind the existing 1s;
     * if no larger ordinal is found, it is appended.
     */
    public void putCmd(SkyCmd skyCmd){
        synchronized (this) {

            if (commands.size() == 0) {
                commands.add(skyCmd);
            }else {
                boolean isContain = false;
                int i = -1;
                while (++i < commands.size()) {

                    // The override test runs first at each index. A same-name command met before
                    // the insertion point is replaced in place and keeps its slot, while a match
                    // after that point is never reached.
                    if (skyCmd.getCmdHeader().isOverride() && skyCmd.getCmdHeader().getCmd().equals(commands.get(i).getCmdHeader().getCmd())) {
                        commands.remove(i);
                        commands.add(i, skyCmd);
                        isContain = true;
                        break;
                    }

                    if (skyCmd.getCmdHeader().getPriority().ordinal() < commands.get(i).getCmdHeader().getPriority().ordinal()) {
                        commands.add(i, skyCmd);
                        isContain = true;
                        break;
                    }
                }
                // No replacement and no larger ordinal were found, so the command goes to the
                // tail.
                if (!isContain) {
                    commands.addLast(skyCmd);
                }
            }
        }
    }

    /**
     * Matches by equals between the header's getCmd() value and cmdName. The iterator's remove is
     * used so that entries can be deleted during the walk.
     */
    public void removeAllCmd(String cmdName){

        synchronized (this){
            Iterator<SkyCmd> it = commands.iterator();
            while(it.hasNext()){
                SkyCmd cmd = it.next();
                if(cmd.getCmdHeader().getCmd().equals(cmdName)){
                    it.remove();
                }
            }
        }
    }

    /**
     * Returns the head and removes it, or null when empty.
     */
    public synchronized SkyCmd getCmd(){
        if(commands.size() > 0){
            return commands.poll();
        }else{
            return null;
        }
    }

    public int getSize(){
        return commands.size();
    }

    /**
     * Demo that queues five HIGH-priority commands, four of them named "hide", then drains the
     * pool and prints each header field and body.
     */
    public static void main(String args[]){
        SkyCmdPool skyCmdPool = new SkyCmdPool();

        SkyCmdHeader cmdHeader = new SkyCmdHeader("elraro://com.obbetia.tvos.systemservice","elraro://com.obbetia.tvos.uiviewservice", "show", Priority.HIGH,false,false);
        byte[] b = new String("测试新一代酷开系统系统").getBytes();
        SkyCmd skyCmd = new SkyCmd(cmdHeader,b);
        skyCmdPool.putCmd(skyCmd);

        SkyCmdHeader cmdHeader1 = new SkyCmdHeader("elraro://com.obbetia.tvos.systemservice","elraro://com.obbetia.tvos.uiviewservice", "hide", Priority.HIGH, false, true);
        byte[] b1 = new String("测试新一代酷开系统系统").getBytes();
        SkyCmd skyCmd1 = new SkyCmd(cmdHeader1,b1);
        skyCmdPool.putCmd(skyCmd1);

        SkyCmdHeader cmdHeader2 = new SkyCmdHeader("elraro://com.obbetia.tvos.systemservice","elraro://com.obbetia.tvos.uiviewservice", "hide", Priority.HIGH, false, true);
        byte[] b2 = new String("测试新一代酷开系统系统").getBytes();
        SkyCmd skyCmd2 = new SkyCmd(cmdHeader2,b2);
        skyCmdPool.putCmd(skyCmd2);

        SkyCmdHeader cmdHeader3 = new SkyCmdHeader("elraro://com.obbetia.tvos.systemservice","elraro://com.obbetia.tvos.uiviewservice", "hide", Priority.HIGH, false, true);
        byte[] b3 = new String("测试新一代酷开系统系统").getBytes();
        SkyCmd skyCmd3 = new SkyCmd(cmdHeader3,b3);
        skyCmdPool.putCmd(skyCmd3);

        SkyCmdHeader cmdHeader4 = new SkyCmdHeader("elraro://com.obbetia.tvos.systemservice","elraro://com.obbetia.tvos.uiviewservice", "hide", Priority.HIGH, false,true);
        byte[] b4 = new String("测试新一代酷开系统系统").getBytes();
        SkyCmd skyCmd4 = new SkyCmd(cmdHeader4,b4);
        skyCmdPool.putCmd(skyCmd4);

        // Ends at the first null from getCmd, that is, once the pool is empty.
        while(true){
            SkyCmd skyCmd5 = skyCmdPool.getCmd();
            if(skyCmd5 != null){
                System.out.println(skyCmd5.getCmdHeader().getFrom());
                System.out.println(skyCmd5.getCmdHeader().getTo());
                System.out.println(skyCmd5.getCmdHeader().getCmd());
                System.out.println(skyCmd5.getCmdHeader().getPriority());
                System.out.println(skyCmd5.getCmdHeader().isNeedAck());
                System.out.println(skyCmd5.getCmdHeader().isOverride());
                System.out.println(new String(skyCmd5.getCmdBody()));
            }else{
                return;
            }
        }

    }
}
