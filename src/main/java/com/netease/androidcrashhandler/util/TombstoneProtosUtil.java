/*
 * Converts a sectioned crash-report text file into a TombstoneProto.Tombstone message and writes
 * its serialized bytes to a sibling file. transformTxtToProtobuf reads the file line by line,
 * filling small holder objects (thread, register, backtrace frame, memory map) from sections that
 * start with a header line and usually end at "******". A second pass copies those holders into
 * protobuf builders. Hex addresses and register values go through parseUnsignedLong, which accepts
 * values above Long.MAX_VALUE as the signed long with the same 64 bits; compareUnsigned backs its
 * overflow check. On any failure a diagnostic header is written over the start of the input file.
 */
package com.netease.androidcrashhandler.util;

import android.os.Build;
import android.text.TextUtils;

import com.netease.androidcrashhandler.AndroidCrashHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stateless helper: every member is static, and the private nested classes only carry parsed text
 * from the reading pass to the building pass.
 */
public class TombstoneProtosUtil {

    /**
     * Description: 将txt内容转换为protobuffer格式，写入以新文件名命名的文件
     *
     * @param filePath txt文件绝对路径
     * @return protobuf文件名
     */
    public static String transformTxtToProtobuf(String filePath) {
        LogUtils.d("trace", "transformTxtToProtobuf start");
        BufferedReader br = null;
        FileInputStream fis = null;
        String line;
        // Reported in the error text written on failure, to point near the line where parsing
        // stopped.
        int lineno = 0;
        // Progress label reassigned before each building phase; on failure it is written into the
        // file to show how far conversion got.
        String stacktrace = "";
        try {

            // 读取txt文件
            fis = new FileInputStream(filePath);
            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            br = new BufferedReader(inputStreamReader);
            // 初始化
            TombstoneProto.Tombstone.Builder tombstoneProto = TombstoneProto.Tombstone.newBuilder();
            Map<String, String> signalParams = new HashMap<>();
            String causesStr = "";
            // Counts thread sections; the first one supplies the top-level pid and tid, and a
            // count of zero aborts conversion.
            int threadNum = 0;
            // Threads are queued here when a backtrace section ends; only queued threads become
            // protobuf threads.
            List<ThreadModule> backtraceThreadList = new ArrayList<>();
            ThreadModule currentThread = null;
            List<MapsModule> mapsList = new ArrayList<>();
            int fallbackType = -1;

            // The ABI string is mapped to an intermediate code and then to an Architecture, e.g.
            // "arm64-v8a" gives 2 and then ARM64; any other string clears arch. A null string
            // makes the switch throw NullPointerException, which lands in the outer catch.
            String soType=AndroidCrashHandler.getInstance().getSoLoadingType();
            switch (soType){
                case "arm64-v8a":
                    fallbackType=2;
                    break;
                case "armeabi-v7a":
                    fallbackType=3;
                    break;
                case "x86_64":
                    fallbackType=1;
                    break;
                case "x86":
                    fallbackType=0;
                    break;
                default:break;
            }
            switch (fallbackType) {
                case 0:
                    tombstoneProto.setArch(TombstoneProto.Architecture.X86);
                    break;
                case 1:
                    tombstoneProto.setArch(TombstoneProto.Architecture.X86_64);
                    break;
                case 2:
                    tombstoneProto.setArch(TombstoneProto.Architecture.ARM64);
                    break;
                case 3:
                    tombstoneProto.setArch(TombstoneProto.Architecture.ARM32);
                    break;
                default:
                    tombstoneProto.clearArch();
            }
            // Uses the fingerprint of the device running this conversion.
            tombstoneProto.setBuildFingerprint(Build.FINGERPRINT);
            // 逐行读取
            stacktrace = "read file line ";
            // Each pass of the loop dispatches on one header line, and that branch consumes its
            // section's lines itself; lines matching no header are skipped.
            while ((line = br.readLine()) != null) {
                lineno++;
                //获取版本信息
                if (line.startsWith("Fallback:")) {
                    // Keeps only the text between the first and second colon, e.g. "Fallback:a:b"
                    // gives "a"; with nothing after the colon, index 1 does not exist and the
                    // outer catch takes over.
                    tombstoneProto.setRevision(line.split(":")[1]);
                }
                // 崩溃时间
                else if (line.startsWith("Crash time")) {
                    // Greedy match from the first digit to the last digit on the line, e.g. "Crash
                    // time: 12:30:05 x" yields "12:30:05"; a line without digits makes group()
                    // throw IllegalStateException.
                    Pattern r = Pattern.compile("\\d.+\\d");
                    Matcher m = r.matcher(line);
                    m.find();
                    tombstoneProto.setTimestamp(m.group());
                }
                // 包名
                else if (line.startsWith("package:")) {
                    tombstoneProto.addCommandLine(line.split(":")[1]);
                }
                //signal
                else if ("signal------".equals(line)) {
                    while ((line = br.readLine()) != null) {
                        lineno++;
                        if ("******".equals(line)) {
                            break;
                        }
                        // Stores "key:value" pairs; the keys read later are signal, signal_name,
                        // signal_code, code_name and "fault addr". A repeated key keeps its last
                        // value.
                        signalParams.put(line.split(":")[0], line.split(":")[1]);
                    }
                }
                //cause
                else if ("causes------".equals(line)) {
                    // Reads exactly one line; causesStr is the text after its first colon, or
                    // stays unchanged when the line has no colon.
                    line = br.readLine();
                    String[] causesArr = line.split(":");
                    if(causesArr.length>1){
                        causesStr = causesArr[1];
                    }
                }
                //thread
                else if ("thread------".equals(line)) {
                    // Later regs and backtrace sections attach to whichever thread section came
                    // last.
                    currentThread = new ThreadModule();
                    threadNum++;
                    while ((line = br.readLine()) != null) {
                        lineno++;
                        if ("******".equals(line)) {
                            break;
                        }
                        String[] params = line.split(":");
                        if ("pid".equals(params[0])) {
                            currentThread.pid = params[1];
                            // Only the first thread section sets the Tombstone's own pid and tid.
                            if (1 == threadNum) {
                                tombstoneProto.setPid(Integer.parseInt(currentThread.pid));
                            }
                            continue;
                        }
                        if ("tid".equals(params[0])) {
                            currentThread.tid = params[1];
                            if (1 == threadNum) {
                                tombstoneProto.setTid(Integer.parseInt(currentThread.tid));
                            }
                            continue;
                        }
                        if ("name".equals(params[0])) {
                            currentThread.name = params[1];
                        }
                    }
                }
                //regs
                else if (line.equals("regs------")) {
                    while ((line = br.readLine()) != null) {
                        lineno++;
                        if ("******".equals(line)) {
                            break;
                        }
                        // Register lines that appear before any thread section are dropped.
                        if (null != currentThread) {
                            if (null == currentThread.regs) {
                                currentThread.regs = new ArrayList<>();
                            }
                            currentThread.regs.add(new Register(line.split(":")[0], line.split(":")[1]));
                        }
                    }
                }
                //backtrace
                else if (line.equals("backtrace------")) {
                    try{
                        while ((line = br.readLine()) != null) {
                            lineno++;
                            // An empty line ends a backtrace section as well as "******".
                            if ("******".equals(line)||TextUtils.isEmpty(line)) {
                                backtraceThreadList.add(currentThread);
                                break;
                            }
                            if (null != currentThread) {
                                if (null == currentThread.backtrace) {
                                    currentThread.backtrace = new ArrayList<>();
                                }
                                // Split on single spaces, so tokens 2 to 5 must be pc, sp,
                                // relative pc and mapping name; extra spaces shift these indices.
                                String[] arrays = line.split(" ");
                                BacktraceModule backtraceModule = new BacktraceModule();
                                backtraceModule.pc = arrays[2];
                                backtraceModule.sp = arrays[3];
                                backtraceModule.rela_pc = arrays[4];
                                backtraceModule.maps_name = arrays[5];
                                // Collects the text of every parenthesised group on the line; a
                                // sixth group overflows arr and the inner catch ends the section.
                                Pattern p = Pattern.compile("\\((.*?)\\)");
                                Matcher m = p.matcher(line);
                                String[] arr = new String[5];
                                int arrIndex = 0;
                                while (m.find()) {
                                    arr[arrIndex] = m.group(1);
                                    arrIndex++;
                                }

                                // With two or more groups, the first is the function plus optional
                                // "+offset" and the second holds the build id after a colon; the
                                // function name drops its first character, e.g. "Xfoo+ 12" gives
                                // fun_name "foo" and fun_number "12".
                                if (arrIndex >= 2) {
                                    String[] infoArr = arr[0].split("\\+");
                                    backtraceModule.fun_name = infoArr[0].substring(1);
                                    if (infoArr.length > 1) {
                                        backtraceModule.fun_number = infoArr[1].trim();
                                    }
                                    infoArr = arr[1].split(":");
                                    if (infoArr.length > 1) {
                                        backtraceModule.build_id = infoArr[1];
                                    } else {
                                        backtraceModule.build_id = "";
                                    }
                                } else {
                                    // With a single group, only a build id is taken, and only when
                                    // the text contains "BuildId"; with no group arr[0] is null,
                                    // and the resulting exception ends the section.
                                    String arrDataInfo = arr[0];
                                    if (arrDataInfo.contains("BuildId")) {
                                        String[] buildInfo = arrDataInfo.split(":");
                                        if (buildInfo.length > 1) {
                                            backtraceModule.build_id = buildInfo[1];
                                        } else {
                                            backtraceModule.build_id = "";
                                        }
                                    }
                                }
                                currentThread.backtrace.add(backtraceModule);
                            }
                        }
                    }catch (Throwable throwable){
                        throwable.printStackTrace();
                    }finally {
                        // Queues the thread however the loop ended, including end of file.
                        backtraceThreadList.add(currentThread);
                    }

                }
                //maps
                else if (line.equals("memory map------")) {
                    try{
                        while ((line = br.readLine()) != null) {
                            lineno++;
                            if ("******".equals(line)||TextUtils.isEmpty(line)) {
                                break;
                            }
                            // Each line is split on '>' into "begin-end", permissions, offset and
                            // an optional mapping name.
                            String[] mapsArr = line.split(">");
                            MapsModule mapsModule = new MapsModule();
                            mapsModule.begin_address = mapsArr[0].split("-")[0];
                            mapsModule.end_address = mapsArr[0].split("-")[1];
                            // Permission letters become bits r=4, w=2, x=1, e.g. "r-x" gives 5.
                            int mode = 0;
                            if (mapsArr[1].contains("r")) {
                                mode |= 0x04;
                            }
                            if (mapsArr[1].contains("w")) {
                                mode |= 0x02;
                            }
                            if (mapsArr[1].contains("x")) {
                                mode |= 0x01;
                            }
                            mapsModule.mode = mode;
                            mapsModule.offset = mapsArr[2].trim();
                            if (mapsArr.length > 3) {
                                mapsModule.mapping_name = mapsArr[3];
                            } else {
                                mapsModule.mapping_name = "";
                            }
                            mapsList.add(mapsModule);
                        }
                    }catch (Throwable throwable){
                        throwable.printStackTrace();
                    }
                }

            }

            //construct protobuffer
            //thread数为0
            stacktrace="transformTxtToProtobuf package protobuf";
            LogUtils.d("trace", "transformTxtToProtobuf package protobuf");
            // Without any thread section there are no pid, tid or threads, so conversion goes to
            // the error path.
            if (threadNum <= 0) {
                throw new Exception("can not get thread stacktrace may be emulator");
            }
            TombstoneProto.Signal.Builder signal = TombstoneProto.Signal.newBuilder();
            // Missing numbers default to 0 and missing names to "UNKNOWN"; a non-numeric value
            // throws NumberFormatException. The fault address is only checked for presence.
            signal.setNumber(Integer.parseInt(null == signalParams.get("signal") ? "0" : signalParams.get("signal")));
            signal.setName(null == signalParams.get("signal_name") ? "UNKNOWN" : signalParams.get("signal_name"));
            signal.setCode(Integer.parseInt(null == signalParams.get("signal_code") ? "0" : signalParams.get("signal_code")));
            signal.setCodeName(null == signalParams.get("code_name") ? "UNKNOWN" : signalParams.get("code_name"));
            signal.setHasFaultAddress(null == signalParams.get("fault addr") ? false : true);
            tombstoneProto.setSignalInfo(signal.build());

            // cause
            if (!TextUtils.isEmpty(causesStr)) {
                TombstoneProto.Cause.Builder cause = TombstoneProto.Cause.newBuilder();
                cause.setHumanReadable(causesStr);
                tombstoneProto.addCauses(cause.build());
            }

            // thread
            for (int i = 0; i < backtraceThreadList.size(); i++) {
                ThreadModule thread = backtraceThreadList.get(i);
                TombstoneProto.Thread.Builder mThread = TombstoneProto.Thread.newBuilder();
                mThread.setId(Integer.parseInt(thread.tid));
                mThread.setName(thread.name);
                stacktrace="transformTxtToProtobuf thread name:"+thread.name;
                LogUtils.d("trace", "transformTxtToProtobuf thread name:"+thread.name);
                // regs is never null because ThreadModule starts it as an empty list.
                for (Register register : thread.regs) {
                    TombstoneProto.Register.Builder mRegister = TombstoneProto.Register.newBuilder();
                    mRegister.setName(register.name);
                    mRegister.setU64(TombstoneProtosUtil.parseUnsignedLong(register.u64, 16));
                    mThread.addRegisters(mRegister.build());
                }
                stacktrace="transformTxtToProtobuf regs finish";
                LogUtils.d("trace", "transformTxtToProtobuf regs finish");
                // backtrace is created only when a frame is parsed, hence the null check.
                for (int j = 0; null != thread.backtrace && j < thread.backtrace.size(); j++) {
                    BacktraceModule backtraceModule = thread.backtrace.get(j);
                    TombstoneProto.BacktraceFrame.Builder mBacktraceModule = TombstoneProto.BacktraceFrame.newBuilder();
                    mBacktraceModule.setRelPc(TombstoneProtosUtil.parseUnsignedLong(backtraceModule.rela_pc, 16));
                    mBacktraceModule.setPc(TombstoneProtosUtil.parseUnsignedLong(backtraceModule.pc, 16));
                    mBacktraceModule.setSp(TombstoneProtosUtil.parseUnsignedLong(backtraceModule.sp, 16));
                    if (!TextUtils.isEmpty(backtraceModule.fun_name)) {
                        mBacktraceModule.setFunctionName(backtraceModule.fun_name);
                    }
                    if (!TextUtils.isEmpty(backtraceModule.fun_number)) {
                        // The function offset is parsed as decimal, unlike the hex addresses.
                        mBacktraceModule.setFunctionOffset(Long.parseLong(backtraceModule.fun_number));
                    }
                    mBacktraceModule.setFileName(backtraceModule.maps_name);
                    // File map offset is always 0 here, and build id is set only when one was
                    // parsed.
                    mBacktraceModule.setFileMapOffset(0L);
                    if (!TextUtils.isEmpty(backtraceModule.build_id)) {
                        mBacktraceModule.setBuildId(backtraceModule.build_id);
                    }
                    mThread.addCurrentBacktrace(mBacktraceModule.build());
                }
                stacktrace="transformTxtToProtobuf backtrace finish";
                LogUtils.d("trace", "transformTxtToProtobuf backtrace finish");
                // Threads are keyed by tid, so a second thread with the same tid replaces the
                // first.
                tombstoneProto.putThreads(Integer.parseInt(thread.tid), mThread.build());
            }
            stacktrace="transformTxtToProtobuf thread finish";
            LogUtils.d("trace", "transformTxtToProtobuf thread finish");
            // maps
            for (MapsModule mapsModule : mapsList) {
                TombstoneProto.MemoryMapping.Builder memoryMapping = TombstoneProto.MemoryMapping.newBuilder();
                memoryMapping.setBeginAddress(TombstoneProtosUtil.parseUnsignedLong(mapsModule.begin_address, 16));
                memoryMapping.setEndAddress(TombstoneProtosUtil.parseUnsignedLong(mapsModule.end_address, 16));
                memoryMapping.setOffset(TombstoneProtosUtil.parseUnsignedLong(mapsModule.offset, 16));
                // Turns the bits set during reading back into the three flags, e.g. mode 5 sets
                // execute and read.
                if ((mapsModule.mode & 0x01) == 1) {
                    memoryMapping.setExecute(true);
                }
                if ((mapsModule.mode & 0x02) == 2) {
                    memoryMapping.setWrite(true);
                }
                if ((mapsModule.mode & 0x04) == 4) {
                    memoryMapping.setRead(true);
                }
                memoryMapping.setMappingName(mapsModule.mapping_name);
                // Mappings always get an empty build id and a load bias of 0.
                memoryMapping.setBuildId("");
                memoryMapping.setLoadBias(0L);
                tombstoneProto.addMemoryMappings(memoryMapping.build());
            }
            stacktrace="transformTxtToProtobuf mapping finsh";
            LogUtils.d("trace", "transformTxtToProtobuf mapping finsh");
            TombstoneProto.Tombstone fmProtos = tombstoneProto.build();
            //生成protobuf文件名
            String protobufPath = filePath.replace("unisdktombstone", "tombstone");
            File protoFile = new File(protobufPath);
            FileOutputStream fos = new FileOutputStream(protoFile);
            fos.write(fmProtos.toByteArray());
            fos.close();
            br.close();
            fis.close();
            stacktrace="transformTxtToProtobuf change file name and return";
            LogUtils.d("trace", "transformTxtToProtobuf change file name and return");
            // Returns only the file name, not the full path.
            return protoFile.getName();
        } catch (Throwable e) {
            // Error path: readers are closed first, since the success path's close calls were
            // never reached.
            try {
                if (null != br) {
                    br.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                if (null != fis) {
                    fis.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                File errorFile = new File(filePath);
                // "rwd" opens for read and write with content writes synchronised to storage;
                // writing from offset 0 overlays the start of the file without truncating it, so
                // the rest of the original text stays after the header.
                RandomAccessFile accessFile = new RandomAccessFile(filePath, "rwd");
                accessFile.seek(0L);
                String errtext="Error: target line->"+lineno+"\n"+e.getMessage()+"\n";
                accessFile.write(stacktrace.getBytes(Charset.forName("UTF-8")));
                accessFile.write("\n".getBytes(Charset.forName("UTF-8")));
                accessFile.write(errtext.getBytes(Charset.forName("UTF-8")));
                accessFile.close();
                // On failure the input file's name is returned; an empty string comes back only
                // when even the error header cannot be written.
                return errorFile.getName();
            }catch (Throwable t){
                t.printStackTrace();
            }
            e.printStackTrace();
            return "";
        }
    }

    //解析ThreadModule模型数据
    private static class ThreadModule {
        String pid;
        /**
         * Thread id text, parsed to int as the protobuf thread id and map key.
         */
        String tid;
        String package_;
        String name;
        /**
         * Starts as an empty list so the register loop needs no null check, while backtrace stays
         * null until a frame is parsed.
         */
        List<Register> regs = new ArrayList<>();
        List<BacktraceModule> backtrace;
    }

    //解析BacktraceModule模型数据
    private static class BacktraceModule {
        /**
         * Addresses are kept as hex text until the building pass parses them.
         */
        String pc;
        String sp;
        String rela_pc;
        String maps_name;
        String fun_name;
        /**
         * Decimal function offset text taken from after the '+'.
         */
        String fun_number;
        String build_id;
    }

    //解析Register模型数据
    private static class Register {
        String name;
        /**
         * Hex register value text, parsed with parseUnsignedLong in base 16.
         */
        String u64;

        public Register(String name, String u64) {
            this.name = name;
            this.u64 = u64;
        }
    }

    //解析MapsModule模型数据
    private static class MapsModule {
        String begin_address;
        String end_address;
        /**
         * Bitmask of r=4, w=2, x=1 built from the permission field.
         */
        int mode;
        String offset;
        String mapping_name;
    }

    /**
     * Parses an unsigned value in the given radix into a long with the same 64 bits, e.g.
     * "ffffffffffffffff" in base 16 returns -1. Empty input, null and a leading '-' are rejected
     * with NumberFormatException.
     */
    public static long parseUnsignedLong(String s, int radix)
            throws NumberFormatException {
        if (s == null) {
            throw new NumberFormatException("null");
        }

        int len = s.length();
        if (len <= 0) {
            throw new NumberFormatException("For input string: \"" + s + "\"");
        }
        if (s.charAt(0) == '-') {
            throw new NumberFormatException(String.format("Illegal leading minus sign on unsigned string %s.", s));
        }
        // Up to 12 digits in any radix up to 36, or 18 decimal digits, always fit a signed long,
        // so Long.parseLong suffices.
        if (len <= 12 ||
                (radix == 10 && len <= 18)) {
            return Long.parseLong(s, radix);
        }

        // Long.MAX_VALUE in Character.MAX_RADIX is 13 digits.

        long first = Long.parseLong(s.substring(0, len - 1), radix);
        // Character.digit returns -1 for a character not valid in this radix.
        int second = Character.digit(s.charAt(len - 1), radix);
        if (second < 0) {
            throw new NumberFormatException("Bad digit at end of " + s);
        }
        long result = first * radix + second;
        // If appending the last digit wrapped, the result falls below first in unsigned order,
        // which signals overflow.
        if (compareUnsigned(result, first) < 0) {
            /*
             * The maximum unsigned value, (2^64)-1, takes at most one more digit
             * to represent than the maximum signed value, (2^63)-1.  Therefore,
             * parsing `len - 1' digits will be appropriately in-range of the
             * signed parsing.  In other words, if parsing `len -1' digits
             * overflows signed parsing, parsing `len' digits will certainly
             * overflow unsigned parsing.
             *
             * The compareUnsigned check above catches situations where an
             * unsigned overflow occurs incorporating the contribution of the
             * final digit.
             */
            throw new NumberFormatException(String.format("String value %s exceeds range of unsigned long.", s));
        }
        return result;
    }

    /**
     * Returns negative, zero or positive as x is below, equal to or above y when both are read as
     * unsigned.
     */
    public static int compareUnsigned(long x, long y) {
        // Adding Long.MIN_VALUE flips the sign bit, mapping unsigned order onto signed order, e.g.
        // x = -1 becomes Long.MAX_VALUE and y = 0 becomes Long.MIN_VALUE, so x ranks higher.
        return Long.compare(x + Long.MIN_VALUE, y + Long.MIN_VALUE);
    }
}
