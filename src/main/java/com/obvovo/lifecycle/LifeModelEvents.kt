/*
 * Two empty nested classes, OnResumeEvent and OnPauseEvent, that carry no data.
 */
package com.obvovo.lifecycle

class LifeModelEvents  {

    class OnResumeEvent

    class OnPauseEvent
}
