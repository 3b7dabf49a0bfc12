package com.telvora.example;

// SKELETON (to be written)
final class FloatJobs {
    static void run(Host host) throws Exception {
    }
}
