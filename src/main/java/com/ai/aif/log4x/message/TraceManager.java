/*
 * Tracks nested calls per thread: startTrace stamps, samples and pushes a trace onto a
 * thread-local stack, flushTrace pops the top and sends it only when sampled, and finishTrace does
 * the same and, once the stack is empty, drops any saved trace. getTrace decides the next trace:
 * one parked by _saveTrace is handed out once, otherwise a sub trace of the stack top, otherwise a
 * new trace moved under the saved context string. Sampling reads a counter shared by all threads
 * that finishTrace raises for each root. Each start needs a matching flush or finish on the same
 * thread, or later flushes pop the wrong trace.
 */
package com.ai.aif.log4x.message;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.config.TraceConfig;
import com.ai.aif.log4x.message.factory.impl.MessageFactory;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.transport.MessageService;
import com.ai.aif.log4x.message.transport.impl.MessageServiceImpl;
import com.ai.aif.log4x.util.StringUtils;
import com.ai.aif.log4x.util.TraceConstants;
import com.ai.aif.log4x.util.TraceUtils;
import com.ai.aif.log4x.util.UUIDFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK实现类，实现具体的追踪分析功能
 */
public class TraceManager {

	//消息发送服务
	private static volatile MessageService messageService = new MessageServiceImpl();
	
	//记录当前线程的TraceObject栈
	private static volatile ThreadLocal<Stack<Trace>> traceStackThreadLocal = new ThreadLocal<Stack<Trace>>();
	//记录需要获取的traceObject
	private static volatile ThreadLocal<Trace> traceThreadLocal = new ThreadLocal<Trace>();
	//记录用于格式化traceId的traceContext
	private static volatile ThreadLocal<String> contextThreadLocal = new ThreadLocal<String>();
	//记录window的拥塞窗口
	private static volatile ThreadLocal<Set<Trace>> ackWindowThreadLocal = new ThreadLocal<Set<Trace>>();

	private static int RESERVE_TIME_AFTER_FINISH = 30000;

	/**
	 * Shared by all threads; it starts at 1 and is raised only by finishTrace for a trace with a
	 * blank parent id, so traces started within one root usually see the same value and get the
	 * same sampling decision.
	 */
	private static volatile AtomicInteger m_count = new AtomicInteger(1);
	private static TraceConfig traceConfig  = ConfigManager.getInstance().getTraceConfig();


	private static void pushTrace(Trace trace) {
		if(traceStackThreadLocal.get() ==null){
			traceStackThreadLocal.set(new Stack<Trace>());				
		}
		traceStackThreadLocal.get().push(trace);
	}

	/**
	 * For probe types configured as entrances, replaces any inherited id with a new one ending in
	 * 01 (abc123 becomes abc101), clears the parent id and empties this thread's stack; any
	 * exception there, such as an id shorter than two characters, is only printed.
	 */
	private static void handleTraceId(Trace trace) {
		try{
			if(ConfigManager.getInstance().getTraceConfig().isEntrance(trace.getProbeType())){
				// 新创建的 traceId
				trace.setTraceId(createTraceId());

				// 根据配置把 traceId 最后的部分置为 01
				trace.setTraceId(trace.getTraceId().substring(0, trace.getTraceId().length() - 2) + "01");
				
				trace.setParentId("");
				//同时把运行时的栈清空
				if(traceStackThreadLocal.get() != null && !traceStackThreadLocal.get().empty()){
					// Leftovers from earlier unfinished calls on this thread would otherwise sit
					// under the new entrance and be popped by its later flushes.
					traceStackThreadLocal.get().clear();	
				}
			}
		}
		catch(Exception e){
			System.out.println("[Error] failed to modify the traceId for entrance feature.");
		}
		
		// Covers non-entrance traces without an id and the case where the entrance branch failed.
		if (StringUtils.isBlank(trace.getTraceId())) {
			trace.setTraceId(createTraceId());
		}
	}

	private static String createTraceId() {
		return UUIDFactory.createUUID("rsrv");
	}

	
	private static Trace popTrace() {
		if(traceStackThreadLocal.get() ==null){
			traceStackThreadLocal.set(new Stack<Trace>());			
		}
		if (traceStackThreadLocal.get().isEmpty()){
			return null;
		}
		return traceStackThreadLocal.get().pop();
	}

	private static Trace peekTrace() {
		if(traceStackThreadLocal.get() ==null){
			traceStackThreadLocal.set(new Stack<Trace>());	
			return null;		
		}
		if (!traceStackThreadLocal.get().isEmpty()) {
			return traceStackThreadLocal.get().peek();
		} else {
			return null;
		}
	}

	/**
	 * Removes only the stack; the saved trace, the context string and the ack window stay on the
	 * thread.
	 */
	private static void clearThreadLocal() {
		traceStackThreadLocal.remove();
	}


	/**
	 * Decides only for traces still at INIT_SAMPLE. A trace dropped by the key service filter
	 * keeps INIT_SAMPLE, and because flushTrace writes only NEED_SAMPLE it is never sent.
	 */
	private static void setSampleFlag(Trace trace) {
		if (trace.getSampleFlag() == TraceConstants.Sample.INIT_SAMPLE) {
			
			if (TraceUtils.ignoredByKeyServiceFilter(trace)) {
				return;
			}
			
			int count = m_count.get();
			// A ratio of zero or below becomes -1 and falls to the else branch, which samples
			// everything, as does any ratio of one or more.
			float sampleRatio = traceConfig.getRatio() > 0 ? traceConfig.getRatio() : -1f;
			if (sampleRatio > 0) {

				if (sampleRatio >= 1) {
					trace.setSampleFlag(TraceConstants.Sample.NEED_SAMPLE);
				}
				else {
					// Samples one root in ceil(1/ratio): with ratio 0.25 the period is 4 and
					// counts 1, 5, 9 pass; with 0.3 the period is also 4, since ceil(3.33) is 4.
					if (count % Math.ceil(1 / sampleRatio) == 1)
						trace.setSampleFlag(TraceConstants.Sample.NEED_SAMPLE);
					else {
						trace.setSampleFlag(TraceConstants.Sample.NO_SAMPLE);
					}
				}

			} else {
				trace.setSampleFlag(TraceConstants.Sample.NEED_SAMPLE);
			}
		}
	}

	/**
	 * Send failures are printed and not rethrown, so callers never see them.
	 */
	private static void writeTrace(Trace trace){
		try {
			messageService.writeTraceMessage(trace);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 启动trace追踪
	 * @param trace Trace对象
	 */
	public static void startTrace(Trace trace) {
		// When tracing is off the trace is not pushed, so a later flushTrace or finishTrace on
		// this thread finds nothing of it.
		if (traceConfig.isTraceEnabled()) {
			trace.setStartTime(System.currentTimeMillis());
			
			// 入口处重新生成 traceId，并清空当前线程的栈
			handleTraceId(trace);
						
			setSampleFlag(trace);

			// Pushed before the state change, making it the stack top that getTrace builds sub
			// traces from.
			pushTrace(trace);
			changeStartState(trace);
		}
	}

	/**
	 * 继续trace追踪
	 * @param parent 父Trace对象
	 * @param next  继续追踪对象名称
	 */
	public static void continueTrace(Trace parent, String next) {
		if (traceConfig.isTraceEnabled()) {
			// Pushes a copy under a new service name without resampling, new ids or a start state;
			// a blank next derives the name, so service svc becomes svc.next.
			Trace trace = parent.copy();

			if (StringUtils.isBlank(next)) {
				next =  trace.getServiceName() + ".next";
			}
			trace.setServiceName(next);
			trace.setStartTime(System.currentTimeMillis());
			pushTrace(trace);
		}
	}

	/**
	 * 完成当前层次trace追踪
	 * @param isSuccess 调用是否成功
	 */
	public static void flushTrace(boolean isSuccess) {
		if (traceConfig.isTraceEnabled()) {
			// Pops even unsampled traces so the stack depth stays matched to the starts.
			Trace trace = popTrace();
			if ((trace != null) && (trace.getSampleFlag() == TraceConstants.Sample.NEED_SAMPLE)) {
				trace.setSuccess(isSuccess);
				long endTime = System.currentTimeMillis();
				trace.setEndTime(endTime);

				// An elapsed time already set by the caller is kept; otherwise it is end minus
				// start, narrowed to int.
				if (trace.getElapsedTime() <= 0) {
					trace.setElapsedTime((int) (endTime - trace.getStartTime()));
				}
				writeTrace(trace);
			}
		}
	}
	
	/**
	 * 完成整个trace追踪
	 * @param isSuccess 调用是否成功
	 */
	public static void finishTrace(boolean isSuccess) { 
		if (traceConfig.isTraceEnabled()) {
			// Peeks before flushTrace pops so the parent id can still be checked to spot a root.
			Trace currentTrace = peekTrace();
			
			if(currentTrace != null){
				if(StringUtils.isBlank(currentTrace.getParentId())){
					m_count.incrementAndGet();
				}
				
				flushTrace(isSuccess);
				
				// Once the last trace is popped, the one-shot saved trace is dropped so it is not
				// returned by a later getTrace on this thread.
				if(traceStackThreadLocal.get() !=null && traceStackThreadLocal.get().size() == 0){
						checkMessagesState();
				
						traceThreadLocal.remove();		
				}
				
				
				if(traceConfig.isDebugEnabled()){
					System.out.println("["+TraceUtils.getDateTime()+"] "+Thread.currentThread().getName()+" [Log4x:finishTrace]  write current Trace: "+ currentTrace.toString());
				}
			}
		}
	}
	
	/**
	 * 仅记录单条trace，用于TraceLog,TraceError.
	 * @param trace 单个Trace对象
	 */
	public static void logTrace(Trace trace) { 
		// Writes one standalone Leaf trace at once, bypassing the stack and the sample flag, so it
		// is sent whenever tracing is on.
		if (traceConfig.isTraceEnabled()) {
			if(StringUtils.isBlank(trace.getTraceId())){
				trace.setTraceId(createTraceId());
			}
			trace.setStartTime(System.currentTimeMillis());
			trace.setSuccess(true);
			trace.setCallType("Leaf");
			writeTrace(trace);
		
			if (traceConfig.isDebugEnabled()) {
				System.out.println("["+TraceUtils.getDateTime()+"] [Log4x:logTrace]  log current single Trace: "+ trace.toString());
			}
		}
	}

	/**
	 * 清空当前线程环境.
	 */
	public static void clear() { 
		clearThreadLocal();
	}

	/**
	 * 获取一个Trace对象
	 * @return Trace对象
	 */
	public static Trace getTrace() {
		// Returns a trace without pushing it; it becomes the stack top only if passed to
		// startTrace.
		Trace trace;

		if (!traceConfig.isTraceEnabled()) {
			trace = MessageFactory.getInstance().createNullTrace();
			if (traceConfig.isDebugEnabled()) {
				System.out.println("["+TraceUtils.getDateTime()+"] "+Thread.currentThread().getName()+" [Log4x:getTrace]  log4x trace is disabled, return null trace.");
			}
			return trace;
		}

		if (traceThreadLocal.get() != null) {
			trace = traceThreadLocal.get();
			if (traceConfig.isDebugEnabled()) {
				System.out.println("["+TraceUtils.getDateTime()+"] "+Thread.currentThread().getName()+" [Log4x:getTrace]  get saved Trace: "+ trace.toString());
			}

			// A saved trace is handed out once; the next call falls back to the stack or a new
			// trace.
			traceThreadLocal.remove();

			return trace;
		}

		trace = peekTrace();

		if (trace == null) {
			trace = MessageFactory.getInstance().createTrace();
			if (traceConfig.isDebugEnabled()) {
				System.out.println("["+TraceUtils.getDateTime()+"] "+Thread.currentThread().getName()+" [Log4x:getTrace]  create a new Trace: "+ trace.toString());
			}

			if (contextThreadLocal.get() != null) {
				// A new trace with no parent on the stack is moved under the context saved by
				// _saveTraceContext, if there is one.
				trace.transToSubTrace(contextThreadLocal.get());
			}
			if (traceConfig.isDebugEnabled()) {
				System.out.println("["+TraceUtils.getDateTime()+"] "+Thread.currentThread().getName()+" [Log4x:getTrace]  new Trace translate to subtrace: "+ trace.toString());
			}
		} else {
			// Child of the current stack top, which stays in place.
			trace = trace.createSubTrace();
			if (traceConfig.isDebugEnabled()) {
				System.out.println("["+TraceUtils.getDateTime()+"] "+Thread.currentThread().getName()+" [Log4x:getTrace]  create a subTrace: "+ trace.toString());
			}
		}
		return trace;
	}

	/**
	 * 获取当前线程的栈顶Trace对象
	 * @return Trace对象
	 */
	public static Trace getCurrentTrace() {
		Trace trace = null;
		if (traceConfig.isTraceEnabled()) {
			trace = peekTrace();
		}
		if (traceConfig.isDebugEnabled()&&(trace != null)) {
			System.out.println("["+TraceUtils.getDateTime()+"] "+Thread.currentThread().getName()+" [Log4x:getCurrentTrace]  get current Trace: "+ trace.toString());
		}
		return trace;
	}

	/**
	 * 保存一个Trace对象
	 * @param trace Trace对象
	 */
	public static void _saveTrace(Trace trace) {
		if (traceConfig.isTraceEnabled()) {
			// Parked for exactly one getTrace on this thread, or dropped when finishTrace empties
			// the stack or the context changes.
			traceThreadLocal.set(trace);
			if (traceConfig.isDebugEnabled()) {
				System.out.println("["+TraceUtils.getDateTime()+"]"+Thread.currentThread().getName()+" [Log4x:_saveTrace]  use _traceContext and save transformed Trace: "+ trace.toString());
			}
		}
	}

	/**
	 * 保存线程的Context,用于格式化trace
	 * @param traceContext Trace上下文
	 */
	public static void _saveTraceContext(String traceContext) {
		if (traceConfig.isTraceEnabled()) {
			// Blank contexts are ignored. A context different from the saved one first wipes the
			// saved trace, stack and context, reporting unfinished traces, while repeating the
			// same context keeps the current state.
			if (StringUtils.isNotBlank(traceContext)) {
				// 上下文变化时先清空当前线程中旧的trace环境
				if (!traceContext.equals(contextThreadLocal.get())) {
					removeAllThreadLocal();
				}
				contextThreadLocal.set(traceContext);
				if (traceConfig.isDebugEnabled()&&(traceContext != null)) {
					System.out.println("["+TraceUtils.getDateTime()+"] "+Thread.currentThread().getName()+" [Log4x:_saveTraceContext]  use _traceContext: "+ traceContext);
				}
			}
		}
	}

	/**
	 * 检查traceStatck中消息是否有未结束的
	 */
	private static void checkMessagesState() {		
		// Reports only a non-empty stack: it becomes an error trace whose not_finish data is the
		// stack's text, written only when flush errors are enabled; the stack itself is not
		// cleared here.
		Trace message = null;
		Stack<Trace> stack =traceStackThreadLocal.get();
		if (stack != null && stack.size() > 0) {
			message = MessageFactory.getInstance().createErrorTrace();
			message.addData("not_finish", stack.toString() );
			if (traceConfig.isDebugEnabled()) {
					System.out.println("["+TraceUtils.getDateTime()+"] "+Thread.currentThread().getName()+" [Log4x:checkMessagesState] Warning :  clear "+stack.size()+" messages from current thread stack.");
			}
		}
		if(message!=null && traceConfig.isFlushErrorEnable()){
			writeTrace(message);
		}
	}

	/**
	 * 获取线程环境中的Trace上下文
	 * @return Trace上下文字符串
	 */
	public static String getTraceContext() {
		String traceContext = null;
		if(contextThreadLocal.get() !=null){
			traceContext = contextThreadLocal.get();
			if (traceConfig.isDebugEnabled()) {
				System.out.println("["+TraceUtils.getDateTime()+"] "+Thread.currentThread().getName()+" [Log4x:getTraceContext]  get saved TraceContext: "+ traceContext);
			}
		}
		return traceContext;
	}

	/**
	 * 清空ThreadLocal环境
	 */
	public static void removeAllThreadLocal() {
		// Reported first because the stack is removed just below; the ack window is not cleared
		// here.
		checkMessagesState();
		if (traceConfig.isDebugEnabled()) {
			System.out.println("[" + TraceUtils.getDateTime() + "]" + Thread.currentThread().getName() + " clear thread context");
		}
		if (traceThreadLocal.get() != null) {
			traceThreadLocal.remove();
		}
		if (traceStackThreadLocal.get() != null) {
			traceStackThreadLocal.remove();
		}
		if (contextThreadLocal.get() != null) {
			contextThreadLocal.remove();
		}
	}

	public static void putPhoneNumIntoTraceContext(String localPhoneNum) {
	}

	public static void changeStartState(Trace trace) {
		trace.changeState(Message.MessageState.start);
	}

	// 将trace置为finish状态并放入当前线程的window，已在window中的不重复处理
	public static void flushToWindow(Trace trace) {
		// Set membership relies on Trace equals and hashCode; a trace already present keeps its
		// current state and is only noted in debug output.
		Set<Trace> window = ackWindowThreadLocal.get();
		if (window == null) {
			ackWindowThreadLocal.set(new HashSet<Trace>());
			window = ackWindowThreadLocal.get();
		}
		if (window.contains(trace)) {
			if (traceConfig.isDebugEnabled()) {
				System.out.println("["+TraceUtils.getDateTime()+"] "+Thread.currentThread().getName()+" [Log4x:flushToWindow] flush twice: "+ trace.getId());
			}
			return;
		}
		trace.changeState(Message.MessageState.finish);
		window.add(trace);
	}

	/**
	 * Marks the trace produced even if it was never in the window; removing an absent trace
	 * changes nothing.
	 */
	public static void ackWindow(Trace trace) {
		Set<Trace> window = ackWindowThreadLocal.get();
		if (window == null) {
			ackWindowThreadLocal.set(new HashSet<Trace>());
			window = ackWindowThreadLocal.get();
		}
		trace.changeState(Message.MessageState.produced);
		window.remove(trace);
	}

	public static void _setProduceTimeout(int timeout) {
		RESERVE_TIME_AFTER_FINISH = timeout;
	}

}
