package com.telvora.example;

// SKELETON (to be written)
final class DialogJobs {
    static void run(Host host) throws Exception {
    }
}
