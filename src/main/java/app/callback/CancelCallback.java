package app.callback;

/**
 * 전달된 callback 에 대한 cancel 이 발생했을 경우 이를 받아볼 수 있는 callback
 */
public interface CancelCallback {
    /**
     * callback 의 작업 중 '취소' 등이 발생됬을 때 처리되는 callback
     */
    void onCancel();

    /**
     * callback 의 작업 중 정해진 작업 완료가 되었을 때 처리되는 callback
     */
    void onComplete();
}
